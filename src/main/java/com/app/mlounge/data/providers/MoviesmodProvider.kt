package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import okhttp3.OkHttpClient

/** "Moviesmod". */
class MoviesmodProvider(@JvmField val client: OkHttpClient) : StreamProvider {
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> {
        throw NotImplementedError("Moviesmod fetch: issue 5")
    }
}
