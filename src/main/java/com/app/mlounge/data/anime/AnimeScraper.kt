/*
 * Reads an anime site's HTML pages with OkHttp and turns them into app models with Jsoup.
 * fetchDocument downloads and parses one page. The companion's parsers then work on that parsed
 * page: parseResults turns result cards into HiAnimeItem values, and parseServers turns an
 * episode's server list into ServerOption values. The two maps give the site's numeric filter
 * values for type and genre names.
 */
package com.app.mlounge.data.anime

import com.app.mlounge.data.remote.model.HiAnimeEpCount
import com.app.mlounge.data.remote.model.HiAnimeItem
import com.app.mlounge.ui.viewmodel.ServerOption
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.IOException

/** Reads the anime site's pages: its search, details, episode and server lists. */
class AnimeScraper(val client: OkHttpClient) {

    /** The catalogue's filter ids of each type and genre, by lowercase name. */
    val typeIds: Map<String, Int> = mapOf("movie" to 1, "tv" to 2, "ova" to 3, "ona" to 4, "special" to 5, "music" to 6)
    /**
     * Lookups must lowercase the name first; an unknown name gives null from get, and some numbers
     * such as 12, 33 and 34 have no name here.
     */
    val genreIds: Map<String, Int> = mapOf(
        "action" to 1, "adventure" to 2, "cars" to 3, "comedy" to 4, "dementia" to 5, "demons" to 6,
        "mystery" to 7, "drama" to 8, "ecchi" to 9, "fantasy" to 10, "game" to 11, "historical" to 13,
        "horror" to 14, "kids" to 15, "magic" to 16, "martial arts" to 17, "mecha" to 18, "music" to 19,
        "parody" to 20, "samurai" to 21, "romance" to 22, "school" to 23, "sci-fi" to 24, "shoujo" to 25,
        "shoujo ai" to 26, "shounen" to 27, "shounen ai" to 28, "space" to 29, "sports" to 30,
        "super power" to 31, "vampire" to 32, "harem" to 35, "slice of life" to 36, "supernatural" to 37,
        "military" to 38, "police" to 39, "psychological" to 40, "thriller" to 41, "seinen" to 42,
        "josei" to 43, "isekai" to 44
    )

    /**
     * Throws IOException on a non-success status, and passes on any exception from the network
     * call, so callers must catch both; a missing body parses as an empty document.
     */
    fun fetchDocument(url: String): Document {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36")
            .build()
        // use closes the response and its body on every path, the throw included.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code + " for " + url)
            // The url is the base URI, so Jsoup can resolve the page's relative links against it.
            return Jsoup.parse(response.body?.string() ?: "", url)
        }
    }

    companion object {
        /** The anime cards that [selector] finds on a page. */
        fun parseResults(doc: Document, selector: String): List<HiAnimeItem> = doc.select(selector).map { item ->
            val link = item.selectFirst(".film-detail .film-name .dynamic-name")
            // The id is the link's last path segment without its query, so /watch/abc-123?ep=5
            // gives abc-123. A selector that finds nothing leaves its field null, and a sub or dub
            // badge that is not a number gives a null count.
            HiAnimeItem(
                link?.attr("href")?.substringAfterLast("/")?.substringBefore("?")?.trim(),
                link?.text()?.trim(),
                item.selectFirst(".film-detail .description")?.text()?.trim(),
                item.selectFirst(".film-poster .film-poster-img")?.attr("data-src")?.trim(),
                link?.attr("data-jname")?.trim(),
                item.selectFirst(".fd-infor .fdi-item")?.text()?.trim(),
                item.selectFirst(".film-poster .tick-rate")?.text()?.trim(),
                item.selectFirst(".fd-infor .fdi-duration")?.text()?.trim(),
                HiAnimeEpCount(
                    item.selectFirst(".film-poster .tick-sub")?.text()?.trim()?.toIntOrNull(),
                    item.selectFirst(".film-poster .tick-dub")?.text()?.trim()?.toIntOrNull()
                ),
                null
            )
        }

        /** The servers of one category (sub, dub, raw) of an episode's server list, by lowercase name. */
        fun parseServers(doc: Document, category: String): List<ServerOption> =
            doc.select(".server-item[data-type=$category]").map { ServerOption(it.text().trim().lowercase(), category) }
    }
}
