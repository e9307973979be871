package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.jsoup.Jsoup

/** "Moviesmod": a download site searched by the title's name; its page's drive links resolved to files, as UHDMovies' are. */
class MoviesmodProvider(@JvmField val client: OkHttpClient) : StreamProvider {
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> = withContext(Dispatchers.IO) {
        val title = ProviderUtils.fetchTitle(client, tmdbId, type) ?: return@withContext emptyList()
        val pageUrl = ProviderUtils.findTitlePage(client, "https://moviesmod.cards/?s=", title, season) ?: return@withContext emptyList()
        val html = ProviderUtils.fetchHtml(client, pageUrl, "") ?: return@withContext emptyList()
        // Each drive link is resolved in turn; one that fails is left out.
        Jsoup.parse(html, pageUrl).select("a[href*=driveseed], a[href*=driveleech]").mapNotNull { link ->
            try {
                val drive = LinkResolver.resolveDriveLink(client, link.absUrl("href")) ?: return@mapNotNull null
                UhdMoviesProvider.buildStream("Moviesmod - " + link.text(), LinkResolver.resolveDirectUrl(client, drive.url), link.text())
            } catch (e: Exception) {
                null
            }
        }
    }
}
