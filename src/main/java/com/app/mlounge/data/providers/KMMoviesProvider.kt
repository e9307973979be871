package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import okhttp3.OkHttpClient

typealias SourceProvider = KMMoviesProvider

/** "Kmmovies": a title's page on KMMovies, each magic link followed to its download hosts (f.kt 10, i.kt 9). */
class KMMoviesProvider(@JvmField val httpClient: OkHttpClient) : StreamProvider {
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> {
        throw NotImplementedError("KMMovies fetch: issue 5")
    }

    fun resolveDownloadLink(url: String, quality: String): List<ChqStream> {
        throw NotImplementedError("KMMovies download link: issue 5")
    }
}
