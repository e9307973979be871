package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** "4khd": a title's page on 4KHDHub, each download link resolved through HubDrive and HubCloud. */
class FourKHDHubProvider(@JvmField val httpClient: OkHttpClient) : StreamProvider {
    /** The page's download links are its `a.download` anchors: the quality in the anchor's text, the details in the text around it. */
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> = withContext(Dispatchers.IO) {
        val page = ProviderUtils.fetchTitlePage(httpClient, "https://4khdhub.fans/?s=", tmdbId, type, season) ?: return@withContext emptyList()
        val links = page.select("a.download[href]")
            .mapTo(ArrayList()) { ResolveRequest(it.absUrl("href"), ProviderUtils.quality(it.text()), it.parent()?.ownText()?.trim() ?: "") }
        androidx.compose.animation.core.f(links, this@FourKHDHubProvider, 9).invoke(this) as List<ChqStream>
    }
}
