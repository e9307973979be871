/*
 * Declares TMDB's movie and TV search calls as a Retrofit interface and builds one implementation
 * of it over the client it is given. Gson turns each JSON reply into a page of movies or shows.
 */
package com.app.mlounge.data.repository

import com.app.mlounge.data.remote.model.TmdbMovie
import com.app.mlounge.data.remote.model.TmdbPage
import com.app.mlounge.data.remote.model.TmdbTvShow
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface TmdbApi {
    /**
     * Each call is a suspend GET relative to the base URL, with the key, text and page sent as
     * query parameters. A failed request, or a reply outside 2xx, surfaces as an exception thrown
     * from the call.
     */
    @GET("search/movie")
    suspend fun searchMovies(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("include_adult") includeAdult: Boolean
    ): TmdbPage<TmdbMovie>

    @GET("search/tv")
    suspend fun searchTvShows(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("page") page: Int
    ): TmdbPage<TmdbTvShow>
}

/** TMDB's API; [baseUrl] is a setting, so that another server can stand in for it. */
class TmdbRepository(client: OkHttpClient, baseUrl: String = "https://api.themoviedb.org/3/") {
    /**
     * Retrofit needs the base URL to end in a slash, or build() throws; the relative paths above
     * resolve against it.
     */
    val api: TmdbApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TmdbApi::class.java)
}
