package com.app.mlounge.data.providers

import okhttp3.OkHttpClient

/** Follows UHDMovies' drive links (driveleech, driveseed) to the file's direct URL. */
object LinkResolver {
    @JvmStatic
    fun cleanLabel(html: String): String = Regex("<[^>]+>").replace(html, "").replace(Regex("\\s+"), " ").trim()

    @JvmStatic
    fun resolveDriveLink(client: OkHttpClient, url: String): ServerLink? {
        throw NotImplementedError("UHDMovies drive link: issue 5")
    }

    @JvmStatic
    fun resolveDirectUrl(client: OkHttpClient, url: String): String {
        throw NotImplementedError("UHDMovies direct URL: issue 5")
    }
}
