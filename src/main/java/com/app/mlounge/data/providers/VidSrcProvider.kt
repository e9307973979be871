/*
 * Finds one HLS stream for a title in two page hops: the embed page for the title's path, then the
 * player page that its first iframe points to, fetched with the embed URL as Referer.
 * ProviderUtils.findStreamUrl searches the player page. A missing page, iframe or URL gives an
 * empty list, never an exception.
 */
package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.jsoup.Jsoup

/** "Vidsrc": the title's embed page frames a player page, whose packed script or player config holds the HLS URL. */
class VidSrcProvider(@JvmField val client: OkHttpClient) : StreamProvider {
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> = withContext(Dispatchers.IO) {
        val embedUrl = "$BASE/embed/" + ProviderUtils.titlePath(type, tmdbId, season, episode)
        val embed = ProviderUtils.fetchHtml(client, embedUrl, "") ?: return@withContext emptyList()
        val playerUrl = Jsoup.parse(embed, embedUrl).selectFirst("iframe[src]")?.absUrl("src") ?: return@withContext emptyList()
        val player = ProviderUtils.fetchHtml(client, playerUrl, embedUrl) ?: return@withContext emptyList()
        val url = ProviderUtils.findStreamUrl(player) ?: return@withContext emptyList()
        // The page gives no quality, so the stream is marked Auto.
        listOf(ChqStream("Vidsrc", url, "Auto", "hls", "hls", null, mapOf("Referer" to playerUrl)))
    }

    companion object {
        const val BASE = "https://vidsrc.xyz"
    }
}
