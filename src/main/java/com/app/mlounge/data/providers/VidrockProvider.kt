/*
 * Asks a JSON API for a title's sources, addressed by ProviderUtils.titlePath (a tv title with
 * season 2 and no episode becomes tv/<id>/2/1). Each source becomes an HLS stream named after it,
 * with the site root as Referer.
 */
package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** "Vidrock": its JSON API lists the title's sources, each a named HLS URL. */
class VidrockProvider(@JvmField val client: OkHttpClient) : StreamProvider {
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> = withContext(Dispatchers.IO) {
        val apiUrl = "$BASE/api/" + ProviderUtils.titlePath(type, tmdbId, season, episode)
        val json = ProviderUtils.fetchHtml(client, apiUrl, "$BASE/") ?: return@withContext emptyList()
        // A body of another shape, with no sources array, or with a source lacking name or url
        // throws here. The whole answer then becomes an empty list, not a partial one.
        try {
            // {"sources":[{"name":"...","url":"https://..."}]}
            JsonParser.parseString(json).asJsonObject.getAsJsonArray("sources").map { it.asJsonObject }.map { ChqStream("Vidrock - " + it.get("name").asString, it.get("url").asString, "Auto", "hls", "hls", null, mapOf("Referer" to "$BASE/")) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    companion object {
        const val BASE = "https://vidrock.net"
    }
}
