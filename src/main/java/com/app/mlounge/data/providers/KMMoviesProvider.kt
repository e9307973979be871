package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** "Kmmovies": a title's page on KMMovies, each magic link followed to its download hosts. */
class KMMoviesProvider(@JvmField val httpClient: OkHttpClient) : StreamProvider {
    /** The page's magic links are the anchors to its /magiclink/ pages, the quality in their text. */
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> = withContext(Dispatchers.IO) {
        val page = ProviderUtils.fetchTitlePage(httpClient, "https://kmmovies.site/?s=", tmdbId, type, season) ?: return@withContext emptyList()
        val links = page.select("a[href*=/magiclink/]")
            .mapTo(ArrayList()) { ProviderSource(it.absUrl("href"), ProviderUtils.quality(it.text())) }
        androidx.compose.animation.core.f(links, this@KMMoviesProvider, 10).invoke(this) as List<ChqStream>
    }

    /** A download host's page (HubCloud and the like): each of its buttons is a file. */
    fun resolveDownloadLink(url: String, quality: String): List<ChqStream> =
        ProviderUtils.fetchHubCloudFiles(httpClient, url).map { ChqStream("KMMovies - $quality [${it.label}]", it.url, quality, "direct", "direct", null, null) }
}
