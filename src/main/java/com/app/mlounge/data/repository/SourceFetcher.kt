package com.app.mlounge.data.repository

import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

/**
 * The movie fetch of one provider of the fan-out: [kind] picks the provider as the fan-out's table in
 * [androidx.compose.foundation.text.z] numbers them. The series fetch is ProviderFetchRunner's.
 */
class SourceFetcher(
    val kind: Int,
    val repository: MediaRepository?,
    val id: String?,
    completion: Any?
) : suspend () -> List<ChqStream> {
    override suspend fun invoke(): List<ChqStream> {
        val providers = repository!!
        val provider = when (kind) {
            0 -> providers.kmMovies
            1 -> providers.moviesmod
            2 -> providers.uhdmovies
            3 -> providers.torrentRss
            4 -> providers.multiEmbed
            5 -> providers.fallback
            6 -> providers.vidSrc
            7 -> providers.secondary
            8 -> providers.streamProvider
            9 -> providers.vidrock
            10 -> providers.streamWish
            11 -> providers.twoEmbed
            else -> providers.fourKhd
        }
        return provider.fetchStreams(id!!, "movie", null, null)
    }
}

/** Hands on one provider's streams to the fan-out's channel, as ProviderFetchRunner does. */
class ProviderStreamsProducer(
    val name: String?,
    val fetch: Function1<*, *>?,
    val producerScope: ProducerScope<*>,
    completion: Any?,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val streams = (fetch as suspend () -> List<ChqStream>).invoke()
        (producerScope as ProducerScope<ProviderResult>).send(ProviderResult(name!!, streams))
    }
}
