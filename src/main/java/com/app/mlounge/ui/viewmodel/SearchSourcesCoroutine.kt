/*
 * Fetches the next page of search results for each enabled category and adds it to the matching
 * state held in SearchViewModel. run works through the categories one after another in a fixed
 * order: movies, TV, anime, SNES, Genesis, NES, then videos. Each category reads its page counter
 * from the view model, requests the following page, merges the results into the existing list and
 * stores the paging values the response reports. A failing category is handed to sectionFailed and
 * the remaining ones still run, while the shared loading flag covers the whole pass.
 */
package com.app.mlounge.ui.viewmodel

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

/**
 * Coroutine that loads more search results from all enabled source categories.
 */
internal class SearchSourcesCoroutine(
    private val viewModel: SearchViewModel,
    private val includeMovies: Boolean,
    private val query: String,
    private val includeTv: Boolean,
    private val includeAnime: Boolean,
    private val includeSnes: Boolean,
    private val includeGenesis: Boolean,
    private val includeNes: Boolean,
    private val includeEporner: Boolean
) {
    /**
     * Suspends on each request in turn, so later categories wait for earlier ones; nothing is
     * returned, and all results land in view model fields.
     */
    suspend fun run() {
        // Held true for the whole run and reset in the finally block, so it returns to false even
        // if a call throws; a cancelled run leaves it to updateQuery, which cancelled it.
        viewModel._loading.value = true
        try {
            // Search movies
            if (includeMovies) {
                try {
                    // The preference is read once per call with first(), so a change to the
                    // setting applies from the next load onward.
                    val includeAdult = viewModel.userPreferences.showNsfw.first()
                    val nextPage = viewModel.moviesPage + 1
                    val response = viewModel.tmdbRepository.api.searchMovies(
                        "YOUR_TMDB_API_KEY", query, nextPage, includeAdult
                    )
                    val current = viewModel._movies.value
                    val newItems = response.results ?: emptyList()
                    // distinctBy keeps the first item for each id, so existing entries win over
                    // repeats: current ids 1,2 plus new ids 2,3 give 1,2,3.
                    val mergedItems = (current + newItems).distinctBy { it.id }
                    viewModel._movies.value = mergedItems
                    // Stores the page the server reports rather than nextPage, so the counter
                    // follows the response.
                    viewModel.moviesPage = response.page
                    viewModel.moviesTotalPages = response.totalPages
                } catch (e: Exception) { viewModel.sectionFailed(e) }
            }
            // Search TV shows
            if (includeTv) {
                try {
                    val nextPage = viewModel.tvShowsPage + 1
                    val response = viewModel.tmdbRepository.api.searchTvShows(
                        "YOUR_TMDB_API_KEY", query, nextPage
                    )
                    val current = viewModel._tvShows.value
                    val newItems = response.results ?: emptyList()
                    // Same merge rule as movies, keyed on id, with older entries kept.
                    val mergedItems = (current + newItems).distinctBy { it.id }
                    viewModel._tvShows.value = mergedItems
                    viewModel.tvShowsPage = response.page
                    viewModel.tvShowsTotalPages = response.totalPages
                } catch (e: Exception) { viewModel.sectionFailed(e) }
            }
            // Search Anime
            if (includeAnime) {
                try {
                    val nextPage = viewModel.animesPage + 1
                    val response = viewModel.mediaRepository.searchAnime(query, nextPage)
                    val data = response.data
                    val current = viewModel._animes.value
                    val newItems = data?.animes ?: emptyList()
                    // New anime are appended without filtering by id, so an item returned on two
                    // pages appears twice.
                    viewModel._animes.value = current + newItems
                    // If data is null the counter still advances by one, e.g. from 2 to 3, so the
                    // next call asks for page 4 instead of retrying page 3.
                    viewModel.animesPage = data?.currentPage ?: (viewModel.animesPage + 1)
                    // Anime paging uses a hasNextPage flag instead of a total page count; a null
                    // payload sets it to false.
                    viewModel.hasNextPage = data?.hasNextPage ?: false
                } catch (e: Exception) { viewModel.sectionFailed(e) }
            }
            // Search SNES
            if (includeSnes) {
                try {
                    val nextPage = viewModel.snesGamesPage + 1
                    // The platform string selects the game catalogue; the same call with other
                    // strings serves Genesis and NES below.
                    val response = viewModel.mediaRepository.searchGames("snes", query, nextPage)
                    val current = viewModel._snesGames.value
                    val newItems = response.games ?: emptyList()
                    // Games are de-duplicated by slug, keeping the first occurrence.
                    val mergedItems = (current + newItems).distinctBy { it.slug }
                    viewModel._snesGames.value = mergedItems
                    viewModel.snesGamesPage = response.page
                    viewModel.snesGamesTotalPages = response.totalPages
                } catch (e: Exception) { viewModel.sectionFailed(e) }
            }
            // Search Genesis
            if (includeGenesis) {
                try {
                    val nextPage = viewModel.genesisGamesPage + 1
                    val response = viewModel.mediaRepository.searchGames("sega-genesis", query, nextPage)
                    val current = viewModel._genesisGames.value
                    val newItems = response.games ?: emptyList()
                    val mergedItems = (current + newItems).distinctBy { it.slug }
                    viewModel._genesisGames.value = mergedItems
                    viewModel.genesisGamesPage = response.page
                    viewModel.genesisGamesTotalPages = response.totalPages
                } catch (e: Exception) { viewModel.sectionFailed(e) }
            }
            // Search NES
            if (includeNes) {
                try {
                    val nextPage = viewModel.nesGamesPage + 1
                    val response = viewModel.mediaRepository.searchGames("nes", query, nextPage)
                    val current = viewModel._nesGames.value
                    val newItems = response.games ?: emptyList()
                    val mergedItems = (current + newItems).distinctBy { it.slug }
                    viewModel._nesGames.value = mergedItems
                    viewModel.nesGamesPage = response.page
                    viewModel.nesGamesTotalPages = response.totalPages
                } catch (e: Exception) { viewModel.sectionFailed(e) }
            }
            // Search Eporner
            if (includeEporner) {
                try {
                    val nextPage = viewModel.videosPage + 1
                    val response = viewModel.mediaRepository.searchVideos(query, nextPage)
                    val current = viewModel._videos.value
                    // The video response is handled as nullable; a null response adds nothing to
                    // the list.
                    val newItems = response?.videos ?: emptyList()
                    viewModel._videos.value = current + newItems
                    viewModel.videosPage = response?.page ?: (viewModel.videosPage + 1)
                    // With no response, the total is set to the page just stored, e.g. both become
                    // 4, so page and total match.
                    viewModel.videosTotalPages = response?.totalPages ?: viewModel.videosPage
                } catch (e: Exception) { viewModel.sectionFailed(e) }
            }
        } finally {
            // isActive reflects the Job of the calling coroutine; once the run is cancelled it is
            // false, so the flag is left unchanged here.
            if (coroutineContext.isActive) viewModel._loading.value = false
        }
    }
}
