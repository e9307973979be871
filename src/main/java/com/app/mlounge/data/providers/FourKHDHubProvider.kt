package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.jsoup.Jsoup

typealias LinkProvider = FourKHDHubProvider

/** "4khd": a title's page on 4KHDHub, each download link resolved through HubDrive and HubCloud (f.kt 9, i.kt 8). */
class FourKHDHubProvider(@JvmField val httpClient: OkHttpClient) : StreamProvider {
    /** The page's download links are its `a.download` anchors: the quality in the anchor's text, the details in the text around it. */
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> = withContext(Dispatchers.IO) {
        val title = ProviderUtils.fetchTitle(httpClient, tmdbId, type) ?: return@withContext emptyList()
        val pageUrl = ProviderUtils.findTitlePage(httpClient, "https://4khdhub.fans/?s=", title, season) ?: return@withContext emptyList()
        val html = ProviderUtils.fetchHtml(httpClient, pageUrl, "") ?: return@withContext emptyList()
        val links = Jsoup.parse(html, pageUrl).select("a.download[href]")
            .mapTo(ArrayList()) { ResolveRequest(it.absUrl("href"), ProviderUtils.quality(it.text()), it.parent()?.ownText()?.trim() ?: "") }
        androidx.compose.animation.core.f(links, this@FourKHDHubProvider, 9).invoke(this) as List<ChqStream>
    }
}
