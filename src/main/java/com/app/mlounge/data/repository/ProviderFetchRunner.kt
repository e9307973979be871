/*
 * Looks up streams for one TV episode from several providers at once, and emits one result per
 * enabled provider into a producer channel. The runner holds the media id, season, episode and the
 * enabled names. launchEnabled runs inside a ProducerScope: it builds a table that maps names to
 * fetch calls, keeps the entries whose names are enabled, and launches one coroutine for each.
 * Each coroutine sends a ProviderResult with its name and streams, so results arrive in order of
 * completion.
 */
package com.app.mlounge.data.repository

import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

internal class ProviderFetchRunner(
    private val providers: MediaRepository,
    private val mediaId: String,
    private val season: Int,
    private val episode: Int,
    private val enabledNames: Set<String>
) {
    fun ProducerScope<ProviderResult>.launchEnabled() {
        // Matching against enabledNames is exact and case-sensitive, for example "4khd". Every
        // call passes "tv" as the media type. Display names need not match the repository fields,
        // for example "Vixsrc" calls providers.fallback.
        val fetchers: List<Pair<String, suspend () -> List<ChqStream>>> = listOf(

            "MultiEmbed" to { providers.multiEmbed.fetchStreams(mediaId, "tv", season, episode) },
            "Vixsrc" to { providers.fallback.fetchStreams(mediaId, "tv", season, episode) },
            "Vidsrc" to { providers.vidSrc.fetchStreams(mediaId, "tv", season, episode) },
            "Torrentio" to { providers.secondary.fetchStreams(mediaId, "tv", season, episode) },
            "Vidzee" to { providers.streamProvider.fetchStreams(mediaId, "tv", season, episode) },
            "Vidrock" to { providers.vidrock.fetchStreams(mediaId, "tv", season, episode) },
            "Primesrc" to { providers.streamWish.fetchStreams(mediaId, "tv", season, episode) },
            "Twoembed" to { providers.twoEmbed.fetchStreams(mediaId, "tv", season, episode) },
            "4khd" to { providers.fourKhd.fetchStreams(mediaId, "tv", season, episode) },
            "Kmmovies" to { providers.kmMovies.fetchStreams(mediaId, "tv", season, episode) },
            "Moviesmod" to { providers.moviesmod.fetchStreams(mediaId, "tv", season, episode) },
            "Uhdmovies" to { providers.uhdmovies.fetchStreams(mediaId, "tv", season, episode) },
            "TorrentDL" to { providers.torrentRss.fetchStreams(mediaId, "tv", season, episode) }
        )

        // Names in enabledNames that are not in the table are ignored, and an empty set launches
        // nothing.
        fetchers
            .filter { (name, _) -> name in enabledNames }
            .forEach { (name, fetch) ->
                launch {
                    // The fetch finishes before send is called, and send may suspend until the
                    // collector takes the result.
                    send(ProviderResult(name, fetch()))
                }
            }
    }
}
