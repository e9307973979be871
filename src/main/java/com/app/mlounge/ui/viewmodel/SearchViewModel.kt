/*
 * Runs a search screen's queries and publishes each result section through its own read-only
 * StateFlow. updateQuery is the entry point: it cancels any search or load-more still running,
 * then starts one coroutine for queries of two or more characters. That coroutine runs runSearch,
 * which searches movies, TV shows, anime, channels, three game platforms and, when both
 * preferences allow, videos, one after another. runSearch also resets the page counters that
 * loadMore later passes, with the query, to SearchSourcesCoroutine. All sections share one loading
 * flag and one error flag, and a failed section keeps its previous list.
 */
package com.app.mlounge.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.mlounge.data.iptv.IptvPlaylistStore
import com.app.mlounge.data.local.prefs.PrefsKeys
import com.app.mlounge.data.remote.api.NtvApi
import com.app.mlounge.data.remote.model.EpornerVideoDetail
import com.app.mlounge.data.remote.model.Game
import com.app.mlounge.data.remote.model.HiAnimeItem
import com.app.mlounge.data.remote.model.TmdbMovie
import com.app.mlounge.data.remote.model.TmdbTvShow
import com.app.mlounge.data.remote.model.HiAnimeResponse
import com.app.mlounge.data.remote.model.HiAnimeSearchData
import com.app.mlounge.data.remote.model.IptvChannel
import com.app.mlounge.data.repository.MediaRepository
import com.app.mlounge.data.repository.TmdbRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The internal repositories, preferences, flows and page counters can be reached by
 * SearchSourcesCoroutine, which loadMore hands this view model.
 */
class SearchViewModel(
    internal val tmdbRepository: TmdbRepository,
    internal val mediaRepository: MediaRepository,
    private val iptvRepository: IptvPlaylistStore,
    private val ntvApi: NtvApi,
    internal val userPreferences: PrefsKeys
) : ViewModel() {

    /**
     * Holds the raw input even when it is shorter than two characters, which is the length at
     * which searching starts.
     */
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    internal val _movies = MutableStateFlow<List<TmdbMovie>>(emptyList())
    val movies: StateFlow<List<TmdbMovie>> = _movies.asStateFlow()

    internal val _tvShows = MutableStateFlow<List<TmdbTvShow>>(emptyList())
    val tvShows: StateFlow<List<TmdbTvShow>> = _tvShows.asStateFlow()

    internal val _animes = MutableStateFlow<List<HiAnimeItem>>(emptyList())
    val animes: StateFlow<List<HiAnimeItem>> = _animes.asStateFlow()

    private val _channels = MutableStateFlow<List<IptvChannel>>(emptyList())
    val channels: StateFlow<List<IptvChannel>> = _channels.asStateFlow()

    internal val _videos = MutableStateFlow<List<EpornerVideoDetail>>(emptyList())
    val videos: StateFlow<List<EpornerVideoDetail>> = _videos.asStateFlow()

    internal val _snesGames = MutableStateFlow<List<Game>>(emptyList())
    val snesGames: StateFlow<List<Game>> = _snesGames.asStateFlow()

    internal val _genesisGames = MutableStateFlow<List<Game>>(emptyList())
    val genesisGames: StateFlow<List<Game>> = _genesisGames.asStateFlow()

    internal val _nesGames = MutableStateFlow<List<Game>>(emptyList())
    val nesGames: StateFlow<List<Game>> = _nesGames.asStateFlow()

    internal val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _hasError = MutableStateFlow(false)
    val hasError: StateFlow<Boolean> = _hasError.asStateFlow()

    private val _totalPages = MutableStateFlow(0)
    val totalPages: StateFlow<Int> = _totalPages.asStateFlow()

    private val _page = MutableStateFlow(0)
    val page: StateFlow<Int> = _page.asStateFlow()

    /**
     * runSearch resets every counter to 1 before a new query and then takes the page and total
     * from each first response; loadMore relies on these values.
     */
    internal var moviesPage = 1
    internal var moviesTotalPages = 1
    internal var tvShowsPage = 1
    internal var tvShowsTotalPages = 1
    internal var animesPage = 1
    /**
     * Only the anime section uses this flag; its response reports whether a next page exists
     * instead of a total page count.
     */
    internal var hasNextPage = false
    internal var videosPage = 1
    internal var videosTotalPages = 1
    internal var snesGamesPage = 1
    internal var snesGamesTotalPages = 1
    internal var genesisGamesPage = 1
    internal var genesisGamesTotalPages = 1
    internal var nesGamesPage = 1
    internal var nesGamesTotalPages = 1

    /** A section that failed keeps its earlier results and raises the error flag; a cancelled one stops the run. */
    internal fun sectionFailed(e: Exception) {
        // Rethrowing keeps cancellation moving upward. Without it, a cancelled search would raise
        // the error flag and go on to the next section.
        if (e is CancellationException) throw e
        _hasError.value = true
    }

    private var loadMoreJob: Job? = null

    /** Loads the next page of each section asked for, of the current query (SearchSourcesCoroutine). */
    fun loadMore(
        movies: Boolean = true,
        tvShows: Boolean = true,
        animes: Boolean = true,
        snes: Boolean = true,
        genesis: Boolean = true,
        nes: Boolean = true,
        videos: Boolean = true
    ) {
        val q = _query.value
        // Nothing happens for a one-letter query such as "a", while a load-more job is still
        // active, or while a first-page search holds the loading flag. This prevents two requests
        // for the same page.
        if (q.length < 2 || loadMoreJob?.isActive == true || _loading.value) return
        loadMoreJob = viewModelScope.launch {
            // Videos are loaded only when the caller asks for them and both preference flows
            // currently read true. first() takes one value from each flow.
            val showVideos = videos && userPreferences.showVideos.first() && userPreferences.showNsfw.first()
            SearchSourcesCoroutine(this@SearchViewModel, movies, q, tvShows, animes, snes, genesis, nes, showVideos).run()
        }
    }

    /**
     * Emits the latest pair once both preferences have emitted, then again whenever either one
     * changes.
     */
    val preferencesFlow = combine(
        userPreferences.showVideos,
        userPreferences.showNsfw
    ) { showVideos, showNsfw -> Pair(showVideos, showNsfw) }

    fun updateQuery(newQuery: String) {
        _query.value = newQuery
        searchJob?.cancel()
        // Loading more of the older query stops too, so that its pages are not added to the new lists.
        loadMoreJob?.cancel()
        // A two-character query such as "ab" starts a search. For a shorter query, every list is
        // cleared, and hasError stays as the last search left it.
        if (newQuery.length >= 2) {
            searchJob = viewModelScope.launch {
                runSearch(newQuery)
            }
        } else {
            _movies.value = emptyList()
            _tvShows.value = emptyList()
            _animes.value = emptyList()
            _channels.value = emptyList()
            _videos.value = emptyList()
            _snesGames.value = emptyList()
            _genesisGames.value = emptyList()
            _nesGames.value = emptyList()
            // Cleared here because the cancelled search's finally block skips this when its
            // coroutine is no longer active.
            _loading.value = false
        }
    }

    private var searchJob: Job? = null

    /**
     * Sections run in a fixed order, and each list is replaced as soon as its own response
     * arrives. The UI therefore fills in one section at a time.
     */
    private suspend fun runSearch(q: String) {
        _loading.value = true
        _hasError.value = false
        
        // Reset pagination states
        moviesPage = 1; moviesTotalPages = 1
        tvShowsPage = 1; tvShowsTotalPages = 1
        animesPage = 1; hasNextPage = false
        videosPage = 1; videosTotalPages = 1
        snesGamesPage = 1; snesGamesTotalPages = 1
        genesisGamesPage = 1; genesisGamesTotalPages = 1
        nesGamesPage = 1; nesGamesTotalPages = 1

        try {
            // Only the movie search receives this flag; the TV search is called without it.
            val includeAdult = userPreferences.showNsfw.first()

            // Each section's failure raises the error flag and keeps its previous results
            // Movies
            try {
                val movieResponse = tmdbRepository.api.searchMovies("YOUR_TMDB_API_KEY", q, 1, includeAdult)
                // A null results list becomes empty. The page and total still come from the
                // response.
                _movies.value = movieResponse.results ?: emptyList()
                moviesPage = movieResponse.page
                moviesTotalPages = movieResponse.totalPages
            } catch (e: Exception) {
                sectionFailed(e)
            }

            // TV shows
            try {
                val tvResponse = tmdbRepository.api.searchTvShows("YOUR_TMDB_API_KEY", q, 1)
                _tvShows.value = tvResponse.results ?: emptyList()
                tvShowsPage = tvResponse.page
                tvShowsTotalPages = tvResponse.totalPages
            } catch (e: Exception) {
                sectionFailed(e)
            }

            // Anime
            try {
                // Only the anime call is moved to the IO dispatcher; the other calls run in the
                // launching coroutine's context.
                val animeResponse: HiAnimeResponse<HiAnimeSearchData> = withContext(Dispatchers.IO) {
                    mediaRepository.searchAnime(q, 1)
                }
                _animes.value = animeResponse.data?.animes ?: emptyList()
                // With no data, the page falls back to 1 and hasNextPage becomes false, because
                // null == true is false.
                animesPage = animeResponse.data?.currentPage ?: 1
                hasNextPage = animeResponse.data?.hasNextPage == true
            } catch (e: Exception) {
                sectionFailed(e)
            }

            // Channels
            // Always search IPTV channels
            try {
                val iptvChannels = iptvRepository.searchChannels(q)

                // A failing NTV lookup still lets the IPTV results through
                val ntvChannels = try {
                    // The full NTV list is fetched, then filtered locally with a case-insensitive
                    // substring match. For example, the query "news" matches "World News".
                    val allNtvChannels = ntvApi.getChannels().channels.orEmpty()
                    allNtvChannels
                        .filter { it.channelName?.contains(q, ignoreCase = true) == true }
                        .map { channel ->
                            val channelName = channel.channelName ?: "Unknown"
                            val channelCode = channel.channelCode ?: ""
                            // A missing server falls back to "cdnlive", which also becomes the
                            // channel's group.
                            val serverCode = channel.server ?: "cdnlive"
                            val channelId = channel.channelId ?: ""
                            IptvChannel(
                                name = channelName,
                                url = "ntv://$channelName|$channelCode|$serverCode|$channelId",
                                logo = channel.channelImage,
                                group = serverCode,
                                provider = "ntv",
                                tvgId = channel.channelId
                            )
                        }
                } catch (e: Exception) {
                    // Any failure other than cancellation gives an empty NTV list, so the IPTV
                    // results are still shown.
                    if (e is CancellationException) throw e
                    emptyList()
                }

                // NTV entries come first, and distinctBy keeps the first item for each name and
                // provider key. IPTV duplicates with the same name and provider also collapse to
                // one item.
                val combinedChannels = (ntvChannels + iptvChannels)
                    .distinctBy { "${it.name}_${it.provider}" }

                _channels.value = combinedChannels
            } catch (e: Exception) {
                sectionFailed(e)
            }

            // SNES
            try {
                // Each game section sends its own platform slug and always asks for page 1.
                val snesResult = mediaRepository.searchGames("snes", q, page = 1)
                _snesGames.value = snesResult.games ?: emptyList()
                snesGamesPage = snesResult.page
                snesGamesTotalPages = snesResult.totalPages
            } catch (e: Exception) {
                sectionFailed(e)
            }
            
            // Genesis
            try {
                val genesisResult = mediaRepository.searchGames("sega-genesis", q, page = 1)
                _genesisGames.value = genesisResult.games ?: emptyList()
                genesisGamesPage = genesisResult.page
                genesisGamesTotalPages = genesisResult.totalPages
            } catch (e: Exception) {
                sectionFailed(e)
            }
            
            // NES
            try {
                val nesResult = mediaRepository.searchGames("nes", q, page = 1)
                _nesGames.value = nesResult.games ?: emptyList()
                nesGamesPage = nesResult.page
                nesGamesTotalPages = nesResult.totalPages
            } catch (e: Exception) {
                sectionFailed(e)
            }

            // Videos only when both preferences allow them
            if (userPreferences.showVideos.first() && userPreferences.showNsfw.first()) {
                val videoResult = mediaRepository.searchVideos(q, 1)
                // A null result empties the list and leaves both the page and the total at 1.
                _videos.value = videoResult?.videos ?: emptyList()
                videosPage = videoResult?.page ?: 1
                videosTotalPages = videoResult?.totalPages ?: 1
            } else {
                // Clearing the list here means that videos from an earlier query do not linger
                // once either preference is turned off.
                _videos.value = emptyList()
            }

        } catch (e: Exception) {
            // Catches failures that no section catches, such as reading the preference or the
            // video search. Cancellation is still rethrown by sectionFailed.
            sectionFailed(e)
        } finally {
            // Runs on success and on any caught failure. A cancelled search leaves the indicator to
            // updateQuery, which starts a newer search that holds it or clears it itself.
            if (coroutineContext.isActive) _loading.value = false
        }
    }
}
