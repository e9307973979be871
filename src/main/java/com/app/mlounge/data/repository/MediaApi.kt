/*
 * Builds request URLs against three configurable base URLs with OkHttp's HttpUrl builder, sends
 * them through one private execute and parses the bodies with Gson. fetch blocks the calling
 * thread; the other calls switch to the IO dispatcher. A failed HTTP status reaches callers as an
 * IOException, not as null.
 */
package com.app.mlounge.data.repository

import com.app.mlounge.data.remote.model.EpornerSearchResult
import com.app.mlounge.data.remote.model.GameSearchResult
import com.app.mlounge.data.remote.model.HiAnimeResponse
import com.app.mlounge.data.remote.model.HiAnimeSourcesData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.IOException

/** The JSON APIs behind anime sources, games and ROMs, and videos; each base URL is a setting. */
class MediaApi(
    private val client: OkHttpClient,
    private val gson: Gson,
    private val animeApiUrl: String,
    private val gamesApiUrl: String,
    private val videosApiUrl: String
) {
    /** The sources of one episode on one server, in one category (sub, dub, raw). Blocking. */
    fun fetch(episodeId: String?, server: String?, category: String?): HiAnimeResponse<HiAnimeSourcesData> {
        // toHttpUrl throws IllegalArgumentException on a malformed base URL. A null argument is
        // still sent, as the parameter's name with no value.
        val url = animeApiUrl.toHttpUrl().newBuilder()
            .addPathSegments("api/v2/hianime/episode/sources")
            .addQueryParameter("animeEpisodeId", episodeId)
            .addQueryParameter("server", server)
            .addQueryParameter("category", category)
            .build()
        // The TypeToken keeps the generic argument that a plain class literal would erase, so data
        // parses as HiAnimeSourcesData.
        return gson.fromJson(execute(url).use { it.string() }, object : TypeToken<HiAnimeResponse<HiAnimeSourcesData>>() {}.type)
    }

    /**
     * Returns the open body unread; the caller must close it, or the connection stays held.
     */
    suspend fun downloadRom(apiPath: String, name: String): ResponseBody = withContext(Dispatchers.IO) {
        execute(gamesApiUrl.toHttpUrl().newBuilder().addPathSegments("roms/$apiPath").addPathSegment(name).build())
    }

    suspend fun searchGames(platform: String, query: String, page: Int): GameSearchResult = withContext(Dispatchers.IO) {
        val url = gamesApiUrl.toHttpUrl().newBuilder().addPathSegments("search/$platform")
            .addQueryParameter("q", query).addQueryParameter("page", page.toString()).build()
        gson.fromJson(execute(url).use { it.string() }, GameSearchResult::class.java)
    }

    suspend fun searchVideos(query: String, page: Int): EpornerSearchResult? = withContext(Dispatchers.IO) {
        val url = videosApiUrl.toHttpUrl().newBuilder().addPathSegments("api/v2/video/search/")
            .addQueryParameter("query", query).addQueryParameter("page", page.toString())
            .addQueryParameter("thumbsize", "medium").build()
        gson.fromJson(execute(url).use { it.string() }, EpornerSearchResult::class.java)
    }

    /**
     * On failure the response is closed before the throw; on success the caller owns the body.
     */
    private fun execute(url: HttpUrl): ResponseBody {
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP " + response.code)
        }
        return response.body ?: throw IOException("Empty body")
    }
}
