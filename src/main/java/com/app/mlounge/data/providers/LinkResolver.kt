package com.app.mlounge.data.providers

import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup

/** Follows UHDMovies' drive links (driveleech, driveseed) to the file's direct URL. */
object LinkResolver {
    @JvmStatic
    fun cleanLabel(html: String): String = Regex("<[^>]+>").replace(html, "").replace(Regex("\\s+"), " ").trim()

    /** The download button of a drive page (its first `a.btn`), or null. */
    @JvmStatic
    fun resolveDriveLink(client: OkHttpClient, url: String): ServerLink? {
        val html = ProviderUtils.fetchHtml(client, url, "") ?: return null
        val button = Jsoup.parse(html, url).selectFirst("a.btn[href]") ?: return null
        return ServerLink(button.text(), button.absUrl("href"))
    }

    /** Where a download button leads (its Location), or the button's own URL when it does not redirect. */
    @JvmStatic
    fun resolveDirectUrl(client: OkHttpClient, url: String): String {
        val request = Request.Builder().url(url).header("User-Agent", ProviderUtils.USER_AGENT).build()
        return client.newBuilder().followRedirects(false).build().newCall(request).execute().use { it.header("Location") ?: url }
    }
}
