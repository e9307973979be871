package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream

/** A source of streams for a title: what the fan-out calls on each of the thirteen providers. */
interface StreamProvider {
    suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream>
}
