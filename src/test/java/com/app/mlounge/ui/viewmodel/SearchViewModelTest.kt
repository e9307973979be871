/*
 * Tests SearchViewModel against a fake web server plus the real preference and playlist stores.
 * serve saves the video and adult flags and a two-channel playlist, then registers page 1 of every
 * section for "naruto", with chosen address prefixes answering 500. search sets the query and
 * pumps the main looper until loading clears. The tests check filled and cleared sections,
 * failures staying within their own section, the video section depending on both flags, appended
 * pages without repeats, and a newer query stopping an older query's page load.
 */
package com.app.mlounge.ui.viewmodel

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.app.mlounge.FakeWeb
import com.app.mlounge.data.iptv.IptvPlaylistStore
import com.app.mlounge.data.local.prefs.PrefsKeys
import com.app.mlounge.data.remote.api.NtvApi
import com.app.mlounge.data.remote.model.IptvChannel
import com.app.mlounge.data.repository.MediaRepository
import com.app.mlounge.data.repository.TmdbRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** SearchViewModel's sections, from TMDB, the anime site, the game and video APIs, NTV and the saved playlists. */
@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {
    private val web = FakeWeb()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = PrefsKeys(context)
    private val playlists = IptvPlaylistStore(context)
    /**
     * Every repository and API gets the same fake client, so all sections' requests reach one
     * server.
     */
    private val viewModel = SearchViewModel(TmdbRepository(web.client), MediaRepository(web.client), playlists, NtvApi.create(web.client), prefs)

    @After
    fun close() = web.close()

    /**
     * This is a minimal search page: one item whose link and title are both the id, and pagination
     * with page 1 active and a Next link to page 2.
     */
    private fun anime(id: String) = """<div id="main-content"><div class="tab-content"><div class="film_list-wrap"><div class="flw-item">
        <div class="film-detail"><h3 class="film-name"><a class="dynamic-name" href="/$id">$id</a></h3></div></div></div></div>
        <ul class="pagination"><li class="page-item active"><a>1</a></li><li class="page-item"><a title="Next" href="?page=2">2</a></li></ul></div>"""

    /**
     * Every games page reports two pages in total and lists one entry per slug.
     */
    private fun games(page: Int, vararg slugs: String) =
        """{"page":$page,"total_pages":2,"games":[${slugs.joinToString { "{\"slug\":\"$it\"}" }}]}"""

    /** Serves page 1 of every section for "naruto"; the addresses starting with one of [broken] answer 500. */
    private fun serve(videos: Boolean, nsfw: Boolean, vararg broken: String) = runBlocking {
        prefs.set(PrefsKeys.SHOW_VIDEOS, videos)
        prefs.set(PrefsKeys.SHOW_NSFW, nsfw)
        playlists.save("mine", listOf(IptvChannel("Naruto Classics", "http://iptv.example/1.m3u8", provider = "m3u"), IptvChannel("News", "http://iptv.example/2")))
        // The status is 500 for any address that starts with a broken prefix and 200 for all
        // others. Only the status changes, not the body.
        val on = { address: String, body: String -> web.on(address, body, if (broken.any { address.startsWith(it) }) 500 else 200) }
        on("api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY&query=naruto&page=1", """{"page":1,"total_pages":2,"results":[{"id":1},{"id":2}]}""")
        on("api.themoviedb.org/3/search/tv?api_key=YOUR_TMDB_API_KEY&query=naruto&page=1", """{"page":1,"total_pages":1,"results":[{"id":7,"name":"T"}]}""")
        on("aniwatchtv.to/search?keyword=naruto&page=1", anime("naruto-677"))
        // The three game platforms are served separately, each with one slug named after its
        // platform.
        for (platform in listOf("snes", "sega-genesis", "nes")) on("api.romsgames.net/search/$platform?q=naruto&page=1", games(1, "$platform-1"))
        on("www.eporner.com/api/v2/video/search/?query=naruto&page=1", """{"page":1,"total_pages":3,"videos":[{"id":"v1"}]}""")
        on("ntv.cx/api/channels.json", """{"channels":[{"channelName":"Naruto TV","channelCode":"nt","channelId":"9"},{"channelName":"Sport"}]}""")
    }

    /**
     * This polls the main looper every 10 ms until done holds or ten seconds pass. On a timeout it
     * returns without failing, so the assertions after it report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun search(query: String) {
        viewModel.updateQuery(query)
        waitFor { !viewModel.loading.value }
    }

    /**
     * The order is movies, TV, anime, channels, SNES, Genesis, NES, videos, and the size list in
     * aFailingSectionKeepsTheOthers follows the same order.
     */
    private fun sections() = listOf(viewModel.movies, viewModel.tvShows, viewModel.animes, viewModel.channels, viewModel.snesGames,
        viewModel.genesisGames, viewModel.nesGames, viewModel.videos).map { it.value }

    @Test
    fun aQueryFillsEverySectionAndAShortOneClearsThem() {
        serve(videos = true, nsfw = true)

        search("naruto")

        assertEquals(listOf(1, 2), viewModel.movies.value.map { it.id })
        assertEquals(listOf("T"), viewModel.tvShows.value.map { it.name })
        assertEquals(listOf("naruto-677"), viewModel.animes.value.map { it.id })
        assertEquals(listOf("Naruto TV", "Naruto Classics"), viewModel.channels.value.map { it.name })
        assertEquals("ntv://Naruto TV|nt|cdnlive|9", viewModel.channels.value[0].url)
        assertEquals(listOf("snes-1", "sega-genesis-1", "nes-1"), listOf(viewModel.snesGames, viewModel.genesisGames, viewModel.nesGames).map { it.value.single().slug })
        assertEquals(listOf("v1"), viewModel.videos.value.map { it.id })

        // A one-letter query empties every section.
        search("n")

        assertTrue(sections().all { it.isEmpty() })
    }

    @Test
    fun aFailingSectionKeepsTheOthers() {
        serve(false, false, "api.themoviedb.org/3/search/movie", "aniwatchtv.to", "ntv.cx")

        search("naruto")

        // With movies, anime and channels failing and videos off, the sizes are: movies 0, TV 1,
        // anime 0, channels 1 (the playlist's channel only), each game section 1, and videos 0.
        assertEquals(listOf(0, 1, 0, 1, 1, 1, 1, 0), sections().map { it.size })
        assertEquals("Naruto Classics", viewModel.channels.value.single().name)
    }

    @Test
    fun videosOnlyWithBothPreferences() {
        serve(videos = true, nsfw = false)
        search("naruto")
        // The first search has videos on and adult off, and the second has videos off and adult
        // on. Neither search reaches the video API, while the NES search is asked both times.
        runBlocking { prefs.set(PrefsKeys.SHOW_VIDEOS, false); prefs.set(PrefsKeys.SHOW_NSFW, true) }
        search("naruto")

        assertTrue(viewModel.videos.value.isEmpty())
        assertTrue(web.asked("www.eporner.com").isEmpty())
        assertEquals(2, web.asked("api.romsgames.net/search/nes").size)
    }

    @Test
    fun loadingMoreAppendsTheNextPageWithoutRepeats() {
        serve(videos = false, nsfw = true)
        // Movie page 2 repeats id 2 and NES page 2 repeats nes-1, so the appended lists show that
        // repeats are dropped.
        web.on("api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY&query=naruto&page=2", """{"page":2,"total_pages":2,"results":[{"id":2},{"id":3}]}""")
        web.on("aniwatchtv.to/search?keyword=naruto&page=2", anime("boruto-8143").replace("<a>1", "<a>2"))
        web.on("api.romsgames.net/search/nes?q=naruto&page=2", games(2, "nes-1", "nes-2"))
        search("naruto")

        // TV, SNES and Genesis are switched off, so TV's page 2 is never asked and SNES stays on
        // page 1.
        viewModel.loadMore(tvShows = false, snes = false, genesis = false)
        waitFor { viewModel.nesGames.value.size == 2 && !viewModel.loading.value }

        assertEquals(listOf(1, 2, 3), viewModel.movies.value.map { it.id })
        assertEquals(listOf("naruto-677", "boruto-8143"), viewModel.animes.value.map { it.id })
        assertEquals(listOf("nes-1", "nes-2"), viewModel.nesGames.value.map { it.slug })
        assertEquals(listOf(2, 2, 1), listOf(viewModel.moviesPage, viewModel.nesGamesPage, viewModel.snesGamesPage))
        assertTrue(web.asked("api.themoviedb.org/3/search/tv?api_key=YOUR_TMDB_API_KEY&query=naruto&page=2").isEmpty())
        // Both pages follow the one "Show adult content" setting.
        assertEquals(listOf("true", "true"), web.asked("api.themoviedb.org/3/search/movie").map { it.requestUrl!!.queryParameter("include_adult") })
    }

    @Test
    fun aNewQueryStopsTheOlderQuerysLoadingMore() {
        serve(videos = false, nsfw = false)
        val movies = "api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY&query="
        // Naruto's page 2 answers only after one second, so the moon search can start and finish
        // while it is still pending.
        web.on(movies + "naruto&page=2") { MockResponse().setHeadersDelay(1, TimeUnit.SECONDS).setBody("""{"page":2,"total_pages":2,"results":[{"id":3}]}""") }
        web.on(movies + "moon&page=1", """{"page":1,"total_pages":2,"results":[{"id":9}]}""")
        web.on(movies + "moon&page=2", """{"page":2,"total_pages":2,"results":[{"id":10}]}""")
        search("naruto")
        viewModel.loadMore(tvShows = false, animes = false, snes = false, genesis = false, nes = false)
        waitFor { web.asked(movies + "naruto&page=2").isNotEmpty() }
        // Loading more shows as loading, not as an error.
        assertEquals(true to false, viewModel.loading.value to viewModel.hasError.value)

        // The new query and its own page load start while naruto's page 2 is still in flight.
        search("moon")
        viewModel.loadMore(tvShows = false, animes = false, snes = false, genesis = false, nes = false)
        waitFor { viewModel.movies.value.size == 2 && !viewModel.loading.value }
        // The wait lasts past the one-second delay, so the naruto page has arrived before the
        // check. The movies must still hold only moon's ids 9 and 10, without naruto's 3.
        Thread.sleep(1200)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(9, 10), viewModel.movies.value.map { it.id })
    }
}
