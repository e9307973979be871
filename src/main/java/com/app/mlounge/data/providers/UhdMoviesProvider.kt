package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import okhttp3.OkHttpClient

/** "Uhdmovies": a title's page on UHDMovies, its SID and drive links resolved to files. */
class UhdMoviesProvider(@JvmField val client: OkHttpClient) : StreamProvider {
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> {
        throw NotImplementedError("UHDMovies fetch: issue 5")
    }

    companion object {
        @JvmStatic
        fun matchScore(provider: UhdMoviesProvider, name: String, season: Int?): Int {
            throw NotImplementedError("UHDMovies page choice: issue 5")
        }

        @JvmStatic
        fun buildStream(name: String, url: String, label: String): ChqStream {
            throw NotImplementedError("UHDMovies stream: issue 5")
        }

        /** A SID link's file as a stream (t0 case 6), or null. */
        fun resolveSidLink(provider: UhdMoviesProvider, link: SidLink, html: String): ChqStream? {
            throw NotImplementedError("UHDMovies SID link: issue 5")
        }
    }
}
