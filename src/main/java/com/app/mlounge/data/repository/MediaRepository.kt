/*
 * Holds one OkHttp client and everything built on it: a Gson instance, the anime scraper, MediaApi
 * and thirteen stream providers, each a property. streams merges provider results into one
 * channelFlow, which completes only after every coroutine launched in its scope ends. Every anime,
 * video and game call runs on the IO dispatcher, several of them through fetchRemote.
 */
package com.app.mlounge.data.repository

import androidx.compose.foundation.text.selection.p
import com.app.mlounge.data.anime.AnimeScraper
import com.app.mlounge.data.providers.FallbackProvider
import com.app.mlounge.data.providers.FourKHDHubProvider
import com.app.mlounge.data.providers.KMMoviesProvider
import com.app.mlounge.data.providers.MoviesmodProvider
import com.app.mlounge.data.providers.MultiEmbedProvider
import com.app.mlounge.data.providers.ProviderSource
import com.app.mlounge.data.providers.SecondaryProvider
import com.app.mlounge.data.providers.ServerListProvider
import com.app.mlounge.data.providers.StreamProvider
import com.app.mlounge.data.providers.StreamWishProvider
import com.app.mlounge.data.providers.TorrentRssProvider
import com.app.mlounge.data.providers.TwoEmbedProvider
import com.app.mlounge.data.providers.UhdMoviesProvider
import com.app.mlounge.data.providers.VidSrcProvider
import com.app.mlounge.data.providers.VidrockProvider
import com.app.mlounge.data.remote.model.EpornerSearchResult
import com.app.mlounge.data.remote.model.EpornerVideoDetail
import com.app.mlounge.data.remote.model.GameSearchResult
import com.app.mlounge.data.remote.model.HiAnimeDetailData
import com.app.mlounge.data.remote.model.HiAnimeEpisodesData
import com.app.mlounge.data.remote.model.HiAnimeGenresData
import com.app.mlounge.data.remote.model.HiAnimeResponse
import com.app.mlounge.data.remote.model.HiAnimeSearchData
import com.app.mlounge.data.remote.model.HiAnimeServersData
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The app's data: the thirteen stream providers, built with one shared client, the anime site,
 * and the anime-sources, game and video APIs (their base URLs are settings).
 */
class MediaRepository(
    val client: OkHttpClient,
    animeApiUrl: String = "https://aniwatch-api.vercel.app/",
    gamesApiUrl: String = "https://api.romsgames.net/",
    videosApiUrl: String = "https://www.eporner.com/"
) {
    val gson = Gson()
    val animeScraper = AnimeScraper(client)
    /**
     * Properties initialize in declaration order, so gson must come before api, which takes it.
     */
    val api = MediaApi(client, gson, animeApiUrl, gamesApiUrl, videosApiUrl)

    val multiEmbed: StreamProvider = MultiEmbedProvider(client)
    val fallback: StreamProvider = FallbackProvider(client)
    val vidSrc = VidSrcProvider(client)
    /**
     * The ProviderSource pairs a base URL with the quality all; torrentRss below takes the same
     * shape.
     */
    val secondary: StreamProvider = SecondaryProvider(client, ProviderSource("https://torrentio.strem.fun", "all"))
    val streamProvider = ServerListProvider(client)
    val vidrock = VidrockProvider(client)
    val streamWish: StreamProvider = StreamWishProvider(client)
    val twoEmbed: StreamProvider = TwoEmbedProvider(client)
    val fourKhd = FourKHDHubProvider(client)
    val kmMovies = KMMoviesProvider(client)
    val moviesmod = MoviesmodProvider(client)
    val uhdmovies = UhdMoviesProvider(client)
    val torrentRss: StreamProvider = TorrentRssProvider(client, ProviderSource("https://torrentdownload.info/feed?q=", "all"))

    /** The body of a successful GET, or null. */
    fun fetchText(url: String): String? = try {
        // Unlike ProviderUtils.fetchHtml, this sets no User-Agent or Referer.
        client.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: Exception) {
        // Any exception, such as a malformed URL or a network failure, becomes null, as does a
        // non-2xx status.
        null
    }

    /**
     * The streams of a title from the providers named in [enabled], each provider's as it comes: a
     * movie through [androidx.compose.foundation.text.z]'s table, an episode through ProviderFetchRunner's.
     */
    fun streams(type: String, id: String, season: Int, episode: Int, enabled: Set<String>): Flow<ProviderResult> =
        channelFlow {
            // Only the exact string tv takes the episode path. Any other type goes the movie path,
            // which never receives season or episode.
            if (type == "tv") {
                // The runner holds the title and the enabled set; launchEnabled is called with
                // both the runner and the flow's scope as receivers.
                with(ProviderFetchRunner(this@MediaRepository, id, season, episode, enabled)) { launchEnabled() }
            } else {
                (androidx.compose.foundation.text.z(this@MediaRepository, id, enabled, null, 3) as suspend (Any?) -> Any?).invoke(this)
            }
        }

    suspend fun searchAnime(query: String, page: Int, type: String? = null, genres: String? = null): HiAnimeResponse<HiAnimeSearchData> =
        withContext(Dispatchers.IO) {
            androidx.compose.animation.core.f(this@MediaRepository, query, page, type, genres).invoke(null) as HiAnimeResponse<HiAnimeSearchData>
        }

    /**
     * This cast checks only HiAnimeResponse itself. Its type argument is erased, so a mismatched
     * payload shows up as a ClassCastException where data is read.
     */
    suspend fun getAnimeDetails(animeId: String) = fetchRemote(1, animeId) as HiAnimeResponse<HiAnimeDetailData>

    suspend fun getEpisodeServers(episodeId: String) = fetchRemote(2, episodeId) as HiAnimeResponse<HiAnimeServersData>

    suspend fun getEpisodes(animeId: String) = fetchRemote(3, animeId) as HiAnimeResponse<HiAnimeEpisodesData>

    /**
     * Case indices pair with payloads: 0 video, 1 details, 2 servers, 3 episodes. Each index must
     * stay paired with the cast of its wrapper.
     */
    suspend fun getVideo(videoId: String) = fetchRemote(0, videoId) as EpornerVideoDetail?

    suspend fun getGenres(): HiAnimeResponse<HiAnimeGenresData> =
        withContext(Dispatchers.IO) { p(this@MediaRepository, 3).invoke(null) as HiAnimeResponse<HiAnimeGenresData> }

    /**
     * Delegates straight to MediaApi, which already switches to IO, so an HTTP failure arrives as
     * an IOException.
     */
    suspend fun searchVideos(query: String, page: Int): EpornerSearchResult? = api.searchVideos(query, page)

    suspend fun searchGames(platform: String, query: String, page: Int): GameSearchResult = api.searchGames(platform, query, page)

    /**
     * A new RemoteDataFetcher is built for each call and run on the IO dispatcher, so callers may
     * call from the main thread.
     */
    private suspend fun fetchRemote(caseIndex: Int, argument: String): Any? =
        withContext(Dispatchers.IO) { RemoteDataFetcher(caseIndex, this@MediaRepository, argument).fetch() }
}
