package com.app.mlounge.data.providers

import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request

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

    /** Where a redirect page (HTTP or script) leads, or null. */
    @JvmStatic
    fun resolveRedirect(client: OkHttpClient, url: String): String? {
        throw NotImplementedError("4KHD redirect: issue 5")
    }

    /** The HubCloud link and file details of a HubDrive page. */
    class HubDriveLink(val hubCloudUrl: String?, val details: String)

    @JvmStatic
    fun fetchHubDrive(client: OkHttpClient, url: String): HubDriveLink? {
        throw NotImplementedError("4KHD HubDrive: issue 5")
    }

    /** The download links of a HubCloud page, each with its label. */
    class HubFile(val label: String, val url: String)

    @JvmStatic
    fun fetchHubCloudFiles(client: OkHttpClient, url: String): List<HubFile> {
        throw NotImplementedError("4KHD HubCloud: issue 5")
    }
}
