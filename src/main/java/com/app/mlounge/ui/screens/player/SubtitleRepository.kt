package com.app.mlounge.ui.screens.player

import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

data class SubtitleTrack(val label: String, val url: String, val language: String, val isLocal: Boolean)

/** A subtitle file to read: a URL, or a content URI the user picked. */
class PlayerSubtitleSource(val path: String, val isLocal: Boolean)

/** The subtitles of a title (and episode) from the subtitle API; [baseUrl] and [client] are settings. */
object SubtitleRepository {
    var baseUrl = "https://sub.wyzie.ru/"
    var client = OkHttpClient()

    suspend fun fetchSubtitles(tmdbId: Int, season: Int, episode: Int): List<SubtitleTrack> = withContext(Dispatchers.IO) {
        if (tmdbId <= 0) return@withContext emptyList()
        val url = baseUrl.toHttpUrl().newBuilder().addPathSegment("search").addQueryParameter("id", tmdbId.toString())
        if (season > 0) url.addQueryParameter("season", season.toString()).addQueryParameter("episode", episode.toString())
        try {
            val body = client.newCall(Request.Builder().url(url.build()).build()).execute().use { it.body?.string() }
            JsonParser.parseString(body).asJsonArray.map { item ->
                val json = item.asJsonObject
                val language = json.get("language")?.asString ?: "und"
                SubtitleTrack(json.get("display")?.asString ?: language, json.get("url").asString, language, false)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
