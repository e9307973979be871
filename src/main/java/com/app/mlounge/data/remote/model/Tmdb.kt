/*
 * Gson shapes of TMDB list answers, a page of movies or TV shows, with snake_case fields mapped to
 * camelCase names.
 */
package com.app.mlounge.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * results is nullable; total_pages tells when paging ends.
 */
data class TmdbPage<T>(val results: List<T>?, val page: Int, @SerializedName("total_pages") val totalPages: Int)

data class TmdbMovie(
    val id: Int,
    val title: String?,
    val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("release_date") val releaseDate: String?
)

data class TmdbTvShow(
    val id: Int,
    val name: String?,
    val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("first_air_date") val firstAirDate: String?
)
