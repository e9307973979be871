/*
 * Runs one remote lookup, chosen by an integer case and driven by a single string argument, and
 * returns the result untyped. Case 0 reads a video detail record from a JSON API through the
 * repository's text fetch and Gson instance. Cases 1 to 3 scrape an anime site's detail page and
 * AJAX endpoints with the repository's scraper and its HTTP client, and wrap what they parse in
 * response objects. Any other case makes a request but returns null. Each case reads the argument
 * differently: a video id, a page path, an episode reference, or a show slug.
 */
package com.app.mlounge.data.repository

import com.app.mlounge.data.remote.model.EpornerVideoDetail
import com.app.mlounge.data.remote.model.HiAnimeAnimeData
import com.app.mlounge.data.remote.model.HiAnimeDetailData
import com.app.mlounge.data.remote.model.HiAnimeEpCount
import com.app.mlounge.data.remote.model.HiAnimeEpisode
import com.app.mlounge.data.remote.model.HiAnimeEpisodesData
import com.app.mlounge.data.remote.model.HiAnimeInfo
import com.app.mlounge.data.remote.model.HiAnimeItem
import com.app.mlounge.data.remote.model.HiAnimeMoreInfo
import com.app.mlounge.data.remote.model.HiAnimeResponse
import com.app.mlounge.data.remote.model.HiAnimeSeason
import com.app.mlounge.data.remote.model.HiAnimeServersData
import com.app.mlounge.data.remote.model.HiAnimeStats
import com.app.mlounge.data.anime.AnimeScraper
import com.google.gson.Gson

/**
 * Every field is a read-only val, so fetch() can be called repeatedly, and each call repeats its
 * network request.
 */
class RemoteDataFetcher(
    private val caseIndex: Int,
    private val repository: MediaRepository,
    private val argument: String
) {
    /**
     * Callers must cast the result to the case's type: a nullable video detail for 0, and detail,
     * server or episode responses for 1 to 3.
     */
    fun fetch(): Any? = when (caseIndex) {
        0 -> fetchEpornerVideo()
        1 -> fetchAnimeDetail()
        2 -> fetchServers()
        3 -> fetchEpisodes()
        else -> {
            // The parsed result is dropped here, so this branch only performs the request and then
            // yields null.
            fetchEpornerDefault()
            null
        }
    }

    private fun fetchEpornerVideo(): EpornerVideoDetail? {
        val url = "https://www.eporner.com/api/v2/video/id/?id=$argument&thumbsize=medium"
        // Yields null when fetchText returns null; otherwise Gson maps the body onto the detail
        // class.
        return repository.fetchText(url)?.let { repository.gson.fromJson(it, EpornerVideoDetail::class.java) }
    }

    /**
     * Missing page elements only leave fields null, and the status is always 200; a failure inside
     * fetchDocument is outside the try and propagates.
     */
    private fun fetchAnimeDetail(): HiAnimeResponse<HiAnimeDetailData> {
        val scraper = repository.animeScraper
        val doc = scraper.fetchDocument("https://aniwatchtv.to/$argument")
        
        var anilistId: Int? = null
        var malId: Int? = null
        try {
            val rawData = doc.selectFirst("body #syncData")?.data()
            if (rawData != null) {
                // Parsed as an untyped map, where Gson reads JSON numbers as Double, so the ids go
                // through toDoubleOrNull before toInt.
                val json = Gson().fromJson(rawData, Map::class.java) as Map<*, *>
                // For example, 21 arrives as 21.0, becomes "21.0", then 21.0, then 21; a missing
                // key or non-numeric text leaves the id null.
                anilistId = json["anilist_id"]?.toString()?.toDoubleOrNull()?.toInt()
                malId = json["mal_id"]?.toString()?.toDoubleOrNull()?.toInt()
            }
        } catch(e: Exception) {
            // Malformed sync data is ignored
        }

        val content = doc.selectFirst("#ani_detail .container .anis-content")
        val showIdRaw = content?.selectFirst(".anisc-detail .film-buttons a.btn-play")?.attr("href")
        // Takes the last path segment of the play link, so "/watch/name-12" gives "name-12".
        val showId = showIdRaw?.split("/")?.last()
        val title = content?.selectFirst(".anisc-detail .film-name.dynamic-name")?.text()?.trim()
        val poster = content?.selectFirst(".film-poster .film-poster-img")?.attr("src")?.trim()
        // Keeps only the text before the first "[", so "Plot text [Source]" gives "Plot text".
        val description = content?.selectFirst(".anisc-detail .film-description .text")?.text()?.split("[")?.firstOrNull()?.trim()
        
        val type = doc.selectFirst("#ani_detail .container .anis-content .film-stats .tick .tick-pg")?.text()?.trim()
        val quality = doc.selectFirst("#ani_detail .container .anis-content .film-stats .tick .tick-quality")?.text()?.trim()
        val subCount = doc.selectFirst("#ani_detail .container .anis-content .film-stats .tick .tick-sub")?.text()?.trim()?.toIntOrNull()
        val dubCount = doc.selectFirst("#ani_detail .container .anis-content .film-stats .tick .tick-dub")?.text()?.trim()?.toIntOrNull()
        
        // Whitespace runs collapse to one space before splitting, so rating is the second-to-last
        // token and duration the last: tokens A B C D give rating C and duration D.
        val stats = doc.selectFirst("#ani_detail .container .anis-content .film-stats .tick")?.text()?.trim()?.replace(Regex("[\\s\\n]+"), " ")?.split(" ")
        // With one token the index is -1 and getOrNull returns null; empty tick text splits to
        // [""], giving a null rating and an empty duration.
        val rating = stats?.getOrNull(stats.size - 2)
        val duration = stats?.lastOrNull()
        
        val infoMap = mutableMapOf<String, Any?>()
        doc.select("#ani_detail .container .anis-content .anisc-info-wrap .anisc-info .item:not(.w-hide)").forEach { el ->
            val key = el.selectFirst(".item-head")?.text()?.lowercase()?.replace(":", "")?.trim()?.replace(" ", "")
            if (key != null) {
                val value = el.children().filter { !it.hasClass("item-head") }.joinToString(", ") { it.text() }.trim()
                // Only genres and producers become lists, which is why those two keys are read
                // back with a List cast and the rest as String.
                infoMap[key] = if (key == "genres" || key == "producers") value.split(",").map { it.trim() } else value
            }
        }
        
        val seasons = mutableListOf<HiAnimeSeason>()
        // Each season's id is the last href segment; the poster comes from the last
        // space-separated token of the style, so "url(p.jpg);" yields "p.jpg", and a token without
        // "(" is kept whole before cutting at ")".
        doc.select("#main-content .os-list a.os-item").forEach { a ->
            seasons.add(HiAnimeSeason(
                a.attr("href")?.substringAfterLast("/")?.trim(),
                a.attr("title")?.trim(),
                a.selectFirst(".title")?.text()?.trim(),
                a.selectFirst(".season-poster")?.attr("style")?.split(" ")?.last()?.let { it.substringAfter("(", it).substringBefore(")") },
                a.hasClass("active")
            ))
        }
        
        val related = mutableListOf<HiAnimeItem>()
        val recommended = AnimeScraper.parseResults(doc, "#main-content .block_area.block_area_category .tab-content .flw-item")
        
        doc.select("#main-sidebar .block_area.block_area_sidebar.block_area-realtime").forEach { block ->
            val header = block.selectFirst(".block_area-header .cat-heading")?.text()?.trim()?.lowercase() ?: ""
            // A missing header becomes "", so only sidebar blocks whose lowercased heading
            // contains "related" add items.
            if (header.contains("related")) {
                // Each item takes its id from the last href segment, its poster from data-src, and
                // its type from the last token of the tick text; fields passed as null are not
                // read from this block.
                related.addAll(block.select(".anif-block-ul ul li").map { item ->
                    HiAnimeItem(
                        item.selectFirst(".film-detail .dynamic-name")?.attr("href")?.substringAfterLast("/")?.trim(),
                        item.selectFirst(".film-detail .dynamic-name")?.text()?.trim(),
                        null,
                        item.selectFirst(".film-poster .film-poster-img")?.attr("data-src")?.trim(),
                        item.selectFirst(".film-detail .film-name .dynamic-name")?.attr("data-jname")?.trim(),
                        item.selectFirst(".fd-infor .tick")?.text()?.trim()?.replace(Regex("[\\s\\n]+"), " ")?.split(" ")?.lastOrNull(),
                        null,
                        null,
                        HiAnimeEpCount(
                            item.selectFirst(".fd-infor .tick .tick-sub")?.text()?.trim()?.toIntOrNull(),
                            item.selectFirst(".fd-infor .tick .tick-dub")?.text()?.trim()?.toIntOrNull()
                        ),
                        null
                    )
                })
            }
        }
        
        return HiAnimeResponse(200, HiAnimeDetailData(
            HiAnimeAnimeData(
                HiAnimeInfo(
                    showId,
                    title,
                    poster,
                    description,
                    HiAnimeStats(type, quality, rating, duration, HiAnimeEpCount(subCount, dubCount)),
                    anilistId,
                    malId
                ),
                HiAnimeMoreInfo(
                    japanese = infoMap["japanese"] as? String,
                    aired = infoMap["aired"] as? String,
                    premiered = infoMap["premiered"] as? String,
                    duration = infoMap["duration"] as? String,
                    status = infoMap["status"] as? String,
                    malScore = infoMap["malscore"] as? String,
                    genres = (infoMap["genres"] as? List<*>)?.filterIsInstance<String>(),
                    studios = infoMap["studios"] as? String,
                    producers = (infoMap["producers"] as? List<*>)?.filterIsInstance<String>()
                )
            ),
            seasons,
            related,
            recommended
        ))
    }

    private fun fetchServers(): HiAnimeResponse<HiAnimeServersData> {
        val scraper = repository.animeScraper
        // The episode id is the text after the last "?ep=", so "show-12?ep=345" gives "345";
        // without that marker the whole argument is used.
        val episodeId = argument.split("?ep=").lastOrNull() ?: argument
        
        val request = okhttp3.Request.Builder()
            .url("https://aniwatchtv.to/ajax/v2/episode/servers?episodeId=$episodeId")
            .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36")
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .addHeader("Referer", "https://aniwatchtv.to/watch/$argument")
            .build()
        // The use block closes the response; an empty or missing body yields status 200 with zero
        // servers, while an exception thrown by execute() propagates.
        val responseJson = scraper.client.newCall(request).execute().use { it.body?.string()?.ifEmpty { null } } ?: return HiAnimeResponse(200, HiAnimeServersData(argument, 0, emptyList(), emptyList(), emptyList()))
        val json = Gson().fromJson(responseJson, Map::class.java) as Map<*, *>
        // The endpoint wraps its HTML in the "html" field; without a string there the same empty
        // result is returned.
        val html = json["html"] as? String ?: return HiAnimeResponse(200, HiAnimeServersData(argument, 0, emptyList(), emptyList(), emptyList()))
        val doc = org.jsoup.Jsoup.parse(html)
        
        // The count is the last word of the notice text, so "Episodes 4" gives 4; non-numeric or
        // missing text gives 0.
        val totalServers = doc.selectFirst(".server-notice strong")?.text()?.split(" ")?.lastOrNull()?.toIntOrNull() ?: 0
        val subServers = AnimeScraper.parseServers(doc, "sub")
        val dubServers = AnimeScraper.parseServers(doc, "dub")
        val rawServers = AnimeScraper.parseServers(doc, "raw")
        
        return HiAnimeResponse(200, HiAnimeServersData(argument, totalServers, subServers, dubServers, rawServers))
    }

    private fun fetchEpisodes(): HiAnimeResponse<HiAnimeEpisodesData> {
        val scraper = repository.animeScraper
        // Takes the last hyphen-separated part, so "some-show-123" gives "123".
        val showId = argument.split("-").lastOrNull() ?: argument
        
        val request = okhttp3.Request.Builder()
            .url("https://aniwatchtv.to/ajax/v2/episode/list/$showId")
            .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36")
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .addHeader("Referer", "https://aniwatchtv.to/watch/$argument")
            .build()
        val responseJson = scraper.client.newCall(request).execute().use { it.body?.string()?.ifEmpty { null } } ?: return HiAnimeResponse(200, HiAnimeEpisodesData(0, emptyList()))
        val json = Gson().fromJson(responseJson, Map::class.java) as Map<*, *>
        val html = json["html"] as? String ?: return HiAnimeResponse(200, HiAnimeEpisodesData(0, emptyList()))
        val doc = org.jsoup.Jsoup.parse(html)
        
        val episodes = doc.select(".detail-infor-content .ss-list a").map { element ->
            HiAnimeEpisode(
                id = element.attr("href")?.split("/")?.lastOrNull(),
                number = element.attr("data-number")?.toIntOrNull(),
                title = element.attr("title")?.trim(),
                isFiller = element.hasClass("ssl-item-filler")
            )
        }
        // The count is always the size of the parsed list, so it is 0 when no links match.
        return HiAnimeResponse(200, HiAnimeEpisodesData(episodes.size, episodes))
    }

    private fun fetchEpornerDefault() {
        // Same endpoint as case 0 without the thumbsize parameter; the parsed object is not
        // returned.
        val url = "https://www.eporner.com/api/v2/video/id/?id=$argument"
        repository.fetchText(url)?.let {
            repository.gson.fromJson(it, EpornerVideoDetail::class.java)
        }
    }
}
