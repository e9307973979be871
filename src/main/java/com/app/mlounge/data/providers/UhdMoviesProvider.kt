package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.jsoup.Jsoup
import java.net.URLEncoder

/** "Uhdmovies": a title's page on UHDMovies, its SID and drive links resolved to files. */
class UhdMoviesProvider(@JvmField val client: OkHttpClient) : StreamProvider {
    /**
     * The site is searched by the title's name (and year, for a movie); of the results whose name holds the name, the best
     * match (MediaTypeComparator) is the page read by [androidx.compose.animation.core.f].
     */
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> = withContext(Dispatchers.IO) {
        val title = ProviderUtils.fetchTitle(client, tmdbId, type) ?: return@withContext emptyList()
        val query = URLEncoder.encode(if (type == "tv") title.name else (title.name + " " + title.year).trim(), "UTF-8")
        val results = ProviderUtils.fetchHtml(client, "$BASE/search/$query", "") ?: return@withContext emptyList()
        val entries = Jsoup.parse(results, BASE).select("article a[href]").map { UhdmoviesEntry(it.text(), it.absUrl("href")) }
        val entry = entries.filter { it.name.contains(title.name, true) }
            .sortedWith(MediaTypeComparator(this@UhdMoviesProvider, type, season) as Comparator<UhdmoviesEntry>).firstOrNull()
            ?: return@withContext emptyList()
        val html = ProviderUtils.fetchHtml(client, entry.url, BASE) ?: return@withContext emptyList()
        androidx.compose.animation.core.f(html, this@UhdMoviesProvider, 11).invoke(this) as List<ChqStream>
    }

    companion object {
        const val BASE = "https://uhdmovies.rip"

        /** 1 when the season that [name] mentions ("Season 2", "S02") is [season], or when neither has one; else 0. */
        @JvmStatic
        fun matchScore(provider: UhdMoviesProvider, name: String, season: Int?): Int {
            val named = Regex("season\\s*0*(\\d+)|\\bS0*(\\d+)", RegexOption.IGNORE_CASE).find(name)
                ?.let { (it.groupValues[1] + it.groupValues[2]).toInt() }
            return if (named == season) 1 else 0
        }

        @JvmStatic
        fun buildStream(name: String, url: String, label: String): ChqStream =
            ChqStream(name, url, ProviderUtils.quality(label), "direct", "direct", label, null)

        /** A SID link's file as a stream, or null: the SID page leads to a drive page, whose button gives the file. */
        fun resolveSidLink(provider: UhdMoviesProvider, link: SidLink, html: String): ChqStream? {
            val sidPage = ProviderUtils.fetchHtml(provider.client, link.url, BASE) ?: return null
            val driveUrl = Regex("https?://[^\"'\\s]*(?:driveleech\\.net|driveseed\\.org)[^\"'\\s]*").find(sidPage)?.value ?: return null
            val drive = LinkResolver.resolveDriveLink(provider.client, driveUrl) ?: return null
            val label = LinkResolver.cleanLabel(link.label)
            // A button that cannot be reached gives no stream, as a page that cannot be read does.
            return try {
                buildStream("UHDMovies - $label", LinkResolver.resolveDirectUrl(provider.client, drive.url), label)
            } catch (e: Exception) {
                null
            }
        }
    }
}
