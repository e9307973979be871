package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import okhttp3.OkHttpClient

typealias LinkProvider = FourKHDHubProvider

/** "4khd": a title's page on 4KHDHub, each download link resolved through HubDrive and HubCloud (f.kt 9, i.kt 8). */
class FourKHDHubProvider(@JvmField val httpClient: OkHttpClient) : StreamProvider {
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> {
        throw NotImplementedError("4KHD fetch: issue 5")
    }
}
