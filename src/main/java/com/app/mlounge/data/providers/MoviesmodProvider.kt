package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** "Moviesmod": a download site searched by the title's name; its page's drive links resolved to files, as UHDMovies' are. */
class MoviesmodProvider(@JvmField val client: OkHttpClient) : StreamProvider {
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> = withContext(Dispatchers.IO) {
        val page = ProviderUtils.fetchTitlePage(client, "https://moviesmod.cards/?s=", tmdbId, type, season) ?: return@withContext emptyList()
        // Each drive link is resolved in turn; one that fails is left out.
        page.select("a[href*=driveseed], a[href*=driveleech]").mapNotNull { link ->
            try {
                val drive = LinkResolver.resolveDriveLink(client, link.absUrl("href")) ?: return@mapNotNull null
                UhdMoviesProvider.buildStream("Moviesmod - " + link.text(), LinkResolver.resolveDirectUrl(client, drive.url), link.text())
            } catch (e: Exception) {
                null
            }
        }
    }
}
