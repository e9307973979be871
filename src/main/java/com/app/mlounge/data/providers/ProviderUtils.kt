package com.app.mlounge.data.providers

import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.net.URLEncoder

/** Page helpers that several providers share. */
object ProviderUtils {
    const val USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36"

    /** A title's name and year, as the sites that are searched by name need them. */
    class Title(val name: String, val year: String)

    /** The body of a successful GET (with [referer] when not empty), or null on any failure. */
    @JvmStatic
    fun fetchHtml(client: OkHttpClient, url: String, referer: String): String? = try {
        val builder = Request.Builder().url(url).header("User-Agent", USER_AGENT)
        if (referer.isNotEmpty()) builder.header("Referer", referer)
        client.newCall(builder.build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: Exception) {
        null
    }

    /** The TMDB title of [tmdbId] ("tv" or a movie), or null. */
    @JvmStatic
    fun fetchTitle(client: OkHttpClient, tmdbId: String, type: String): Title? {
        val kind = if (type == "tv") "tv" else "movie"
        val json = fetchHtml(client, "https://api.themoviedb.org/3/$kind/$tmdbId?api_key=YOUR_TMDB_API_KEY", "") ?: return null
        return try {
            val root = JsonParser.parseString(json).asJsonObject
            val name = (root.get("title") ?: root.get("name"))?.asString ?: return null
            val date = (root.get("release_date") ?: root.get("first_air_date"))?.takeIf { !it.isJsonNull }?.asString ?: ""
            Title(name, date.take(4))
        } catch (e: Exception) {
            null
        }
    }

    /** The page of [title] on a site searched by name: the first result whose text holds the name (and "Season N" for a season). */
    @JvmStatic
    fun findTitlePage(client: OkHttpClient, searchUrl: String, title: Title, season: Int?): String? {
        val html = fetchHtml(client, searchUrl + URLEncoder.encode(title.name, "UTF-8"), "") ?: return null
        return Jsoup.parse(html, searchUrl).select("a[href]").firstOrNull {
            it.text().contains(title.name, true) && (season == null || it.text().contains("Season $season", true))
        }?.absUrl("href")
    }

    /** The parsed page of a title on a site searched by name (its TMDB name, see [findTitlePage]), or null. */
    @JvmStatic
    fun fetchTitlePage(client: OkHttpClient, searchUrl: String, tmdbId: String, type: String, season: Int?): Document? {
        val title = fetchTitle(client, tmdbId, type) ?: return null
        val pageUrl = findTitlePage(client, searchUrl, title, season) ?: return null
        return Jsoup.parse(fetchHtml(client, pageUrl, "") ?: return null, pageUrl)
    }

    /** A title's path as the embed sites take it: "movie/<id>", or "tv/<id>/<season>/<episode>" (1 when not given). */
    @JvmStatic
    fun titlePath(type: Any?, id: Any?, season: Any?, episode: Any?): String =
        if (type == "tv") "tv/" + id + "/" + (season ?: 1) + "/" + (episode ?: 1) else "movie/" + id

    /** The quality a label names ("1080p", "2160p", "4K" as "2160p"), or "Auto". */
    @JvmStatic
    fun quality(label: String): String =
        Regex("\\d{3,4}p|4k", RegexOption.IGNORE_CASE).find(label)?.value?.let { if (it.equals("4k", true)) "2160p" else it } ?: "Auto"

    /** The stream URL of a player page: its packed script first, then the first of MultiEmbed's patterns that matches. */
    @JvmStatic
    fun findStreamUrl(page: String): String? = MultiEmbedProvider.extractPackedUrl(page)
        ?: (MultiEmbedProvider.streamPatterns as List<Regex>).firstNotNullOfOrNull { it.find(page)?.groupValues?.get(1) }

    /** Where a redirect page (HTTP or script) leads, or null. */
    @JvmStatic
    fun resolveRedirect(client: OkHttpClient, url: String): String? = try {
        val request = Request.Builder().url(url).header("User-Agent", USER_AGENT).build()
        client.newBuilder().followRedirects(false).build().newCall(request).execute().use { response ->
            response.header("Location")
                ?: Regex("location(?:\\.href|\\.replace)?\\s*[=(]\\s*[\"'](https?://[^\"']+)").find(response.body?.string() ?: "")?.groupValues?.get(1)
        }
    } catch (e: Exception) {
        null
    }

    /** The HubCloud link and file details of a HubDrive page. */
    class HubDriveLink(val hubCloudUrl: String?, val details: String)

    @JvmStatic
    fun fetchHubDrive(client: OkHttpClient, url: String): HubDriveLink? {
        val document = Jsoup.parse(fetchHtml(client, url, "") ?: return null, url)
        return HubDriveLink(document.selectFirst("a[href*=hubcloud]")?.absUrl("href"), document.title())
    }

    /** The download links of a HubCloud page, each with its label. */
    class HubFile(val label: String, val url: String)

    @JvmStatic
    fun fetchHubCloudFiles(client: OkHttpClient, url: String): List<HubFile> {
        val html = fetchHtml(client, url, "") ?: return emptyList()
        return Jsoup.parse(html, url).select("a.btn[href]").map { HubFile(it.text(), it.absUrl("href")) }
    }
}
