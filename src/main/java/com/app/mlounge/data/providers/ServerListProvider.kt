package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import okhttp3.OkHttpClient

/** "Vidzee": every server of its API queried (f.kt 12, z.kt 1), the results joined in server order. */
class ServerListProvider(@JvmField val client: OkHttpClient) : StreamProvider {
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> {
        throw NotImplementedError("Vidzee fetch: issue 5")
    }

    companion object {
        @JvmField
        val servers = listOf(ServerParams(1), ServerParams(2), ServerParams(3), ServerParams(4), ServerParams(5))

        /** The streams of one server's answer: each link, named by its label, played with the answer's headers. */
        fun toStreams(response: ServerResponse?): List<ChqStream> =
            response?.url.orEmpty().map { ChqStream("Vidzee - " + it.name, it.url, "Auto", "hls", "hls", null, response?.headers) }
    }
}
