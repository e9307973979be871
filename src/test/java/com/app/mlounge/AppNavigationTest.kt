/*
 * Robolectric UI tests that drive MainActivity through its routes, with HTTP answered by a
 * FakeWeb. Each test installs a new AppContainer on the fake's client before launching and clears
 * it afterwards. Only addresses a test registers with on get real bodies; the rest get 404s but
 * are still recorded. Tests open a route through the start extra and wait for text in the Compose
 * semantics tree. They check both what the screen shows and which requests the fake saw.
 */
package com.app.mlounge

import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.mlounge.data.remote.model.IptvChannel
import com.app.mlounge.ui.AppContainer
import com.app.mlounge.ui.screens.player.SubtitleRepository
import com.app.mlounge.ui.viewmodel.ExtractorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppNavigationTest {
    /**
     * An empty compose rule lets each test launch its own ActivityScenario instead of the rule
     * owning one activity.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * JUnit makes a new instance for each test, so each test has its own server and routes.
     */
    private val web = FakeWeb()

    @Before
    fun setUp() {
        AppContainer.instance = AppContainer(ApplicationProvider.getApplicationContext(), web.client)
    }

    @After
    fun tearDown() {
        // The container is reset before the server shuts down, so the next setUp starts from its
        // own container.
        AppContainer.instance = null
        web.close()
    }

    /**
     * With no start value the intent carries no extra, so the activity's default route is used;
     * the splash test depends on this.
     */
    private fun launch(start: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).apply { start?.let { putExtra(MainActivity.EXTRA_START, it) } }
    )

    /**
     * Polls for up to 5000 ms for a node whose text matches exactly, and fails the test on
     * timeout.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun startsOnSplashAndReachesHome() {
        launch().use {
            // Checked at once after launch, before Home appears.
            rule.onNodeWithText("mlounge").assertExists()
            waitForText("Home")
        }
    }

    @Test
    fun homeLeadsToSearchWhoseQueryShowsResultsAndToSubtitles() {
        // Matched as a prefix, so the search's query string after movie still reaches this route.
        web.on("api.themoviedb.org/3/search/movie", "{\"results\":[{\"id\":550,\"title\":\"Fight Club\"}],\"page\":1,\"total_pages\":1}")
        launch(HOME).use {
            rule.onNodeWithText("Search").performClick()
            rule.onNode(hasSetTextAction()).performTextInput("fight")
            waitForText("Fight Club")
        }
        // SubtitleRepository is a singleton outside AppContainer, so its client is pointed at the
        // fake by hand.
        SubtitleRepository.client = web.client
        web.on("sub.wyzie.ru/search?id=550", "[{\"display\":\"English\",\"language\":\"en\",\"url\":\"${web.localUrl("/en.srt")}\"}]")
        launch(HOME).use {
            rule.onNodeWithText("Subtitles").performClick()
            waitForText("TMDB id")
            // With 550 as the id, the subtitle search hits the route above and shows its track as
            // the display name followed by the language in parentheses.
            rule.onNode(hasSetTextAction()).performTextReplacement("550")
            waitForText("English (en)")
            rule.onNodeWithText("Back").performClick()
            waitForText("Home")
            // After Back, the subtitle screen's field must be gone from Home.
            rule.onNodeWithText("TMDB id").assertDoesNotExist()
        }
    }

    @Test
    fun everyRegisteredRouteOpens() {
        // Each route is paired with a text its screen shows. Query arguments are URL-encoded, as
        // in the player's url parameter.
        val routes = listOf(
            "search" to "Search", "channels" to "Channels", "settings" to "Settings", "subtitle" to "Subtitles",
            "favorites" to "Favorites", "history" to "History", "profile" to "Profile", "login" to "Login",
            "category" to "Category", "error" to "Something went wrong", "movie/550" to "Movie 550",
            "tv/1399" to "TV show 1399", "anime/show-100" to "Anime", "video/v1" to "Video", "person/7" to "Person 7",
            "game/snes/mario" to "mario", "sources/movie/550?title=Fight%20Club" to "Sources: Fight Club",
            "player?url=http%3A%2F%2F127.0.0.1%3A9%2Fv.m3u8&title=Clip" to "Clip"
        )
        for ((route, text) in routes) {
            // use closes each scenario before the next route is launched.
            launch(route).use { waitForText(text) }
        }
    }

    @Test
    fun aMoviesStreamReachesThePlayerIntactAndATorrentRowShowsItsSize() {
        SubtitleRepository.client = web.client
        // The embed page answers with a 302 to the player host. Each later step is registered at
        // the address the chain asks for next, ending in a script whose file is the fake's local
        // m3u8.
        web.on("getsuperembed.link/?video_id=550&tmdb=1", "", 302, "Location" to "https://streamingnow.mov/play/abc")
        web.on("streamingnow.mov/play/abc", "<script>load_sources(\"TOKEN1\")</script>")
        web.on("streamingnow.mov/response.php", "<li data-id=\"v1\" data-server=\"1\">VipStream A</li>")
        web.on("streamingnow.mov/playvideo.php?video_id=v1&", "<iframe class=\"source-frame show\" src=\"https://one.example/e/1\"></iframe>")
        web.on("one.example/e/1", "player({file: \"${web.localUrl("/stream.m3u8")}\"})")
        // Torrentio is looked up by IMDb id, so the external-ids lookup must answer first. Its
        // title carries the 1.4 GB size the row must show.
        web.on("api.themoviedb.org/3/movie/550/external_ids", "{\"imdb_id\":\"tt0137523\"}")
        web.on("torrentio.strem.fun/stream/movie/tt0137523.json", "{\"streams\":[{\"name\":\"Torrentio\\n1080p\",\"title\":\"Harbor.1080p\\n👤 12 💾 1.4 GB\",\"infoHash\":\"aaa\"}]}")
        // The screen and player take their title from the route's title argument.
        launch("sources/movie/550?title=Quiet%20Harbor").use {
            waitForText("Sources: Quiet Harbor")
            // Each row gets its own 10 s wait because the providers answer independently.
            rule.waitUntil(10000) { rule.onAllNodes(hasText("1.4 GB", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            rule.waitUntil(10000) { rule.onAllNodes(hasText("VipStream A", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasText("VipStream A", substring = true)).performClick()
            waitForText("Quiet Harbor")
            // Waits until both the stream and the subtitle search have been recorded by the fake.
            rule.waitUntil(10000) { web.asked("local/stream.m3u8").isNotEmpty() && web.asked("sub.wyzie.ru").isNotEmpty() }
            // The stream must be fetched with exactly this browser User-Agent.
            assertEquals(USER_AGENT, web.asked("local/stream.m3u8").first().getHeader("User-Agent"))
            // A movie asks for no episode's subtitles.
            assertEquals("/search?id=550", web.asked("sub.wyzie.ru").single().path)
        }
    }

    @Test
    fun theEpisodeChosenOnATvScreenReachesTheProviders() {
        launch("tv/1399").use {
            waitForText("TV show 1399")
            rule.onNode(hasSetTextAction() and hasText("Season")).performTextReplacement("2")
            rule.onNode(hasSetTextAction() and hasText("Episode")).performTextReplacement("3")
            rule.onNodeWithText("Play").performClick()
            waitForText("Sources: 1399")
            // No route is registered, so vidrock gets a 404, but asked still sees the path
            // carrying season 2 and episode 3.
            rule.waitUntil(10000) { web.asked("vidrock.net/api/tv/1399/2/3").isNotEmpty() }
        }
    }

    @Test
    fun backFromAVideosPlayerStaysOnTheVideo() {
        // The reply gives the title shown on the video screen and the embed page the extractor
        // reads.
        web.on("www.eporner.com/api/v2/video/id/?id=abc", """{"id":"abc","title":"A clip","length_min":"1:35","embed":"https://e.example/abc/"}""")
        launch("video/abc").use { scenario ->
            waitForText("A clip")
            var webView: WebView? = null
            // Runs twice, so a second Play after Back must set up a new WebView; extractorWebView
            // waits for one that differs from the last.
            repeat(2) {
                rule.onNodeWithText("Play").performClick()
                webView = extractorWebView(scenario, webView)
                // Robolectric's WebView loads nothing. The test fires onPageFinished itself, then
                // answers the JavaScript call with a JSON-quoted HTML string that holds a file:
                // URL.
                shadowOf(webView).webViewClient.onPageFinished(webView, "https://e.example/abc/")
                shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"<script>file: \\\"${web.localUrl("/p.m3u8")}\\\"</script>\"")
                // The Rewind 30s control shows that the player is open.
                rule.waitUntil(5000) { rule.onAllNodesWithContentDescription("Rewind 30s").fetchSemanticsNodes().isNotEmpty() }
                rule.onNodeWithContentDescription("Back").performClick()
                waitForText("Play")
                rule.onNodeWithText("Play").assertExists()
                // Back must return to the video screen, and the player controls must be gone.
                rule.onNodeWithContentDescription("Rewind 30s").assertDoesNotExist()
            }
        }
    }

    /** The WebView, other than [previous], in which the video screen's ExtractorViewModel reads the page. */
    private fun extractorWebView(scenario: ActivityScenario<MainActivity>, previous: WebView?): WebView {
        var webView: WebView? = null
        rule.waitUntil(5000) {
            scenario.onActivity { activity ->
                // Navigation keeps each destination's view models in its NavControllerViewModel, by back stack entry.
                val navigation = activity.viewModelStore.let { store -> store.keys().map { store[it]!! } }.single { it.javaClass.simpleName == "NavControllerViewModel" }
                // The field is not public, so it is read by reflection.
                val stores = navigation.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(navigation) as Map<String, ViewModelStore>
                webView = stores.values.flatMap { store -> store.keys().map { store[it] } }.filterIsInstance<ExtractorViewModel>().single().webView
            }
            // Keeps polling while there is no WebView yet or it is still the previous one.
            webView != null && webView !== previous
        }
        return webView!!
    }

    @Test
    fun aPlaylistAddedOnChannelsIsListedAndSaved() {
        // The test expects Two, the text after the last comma, as the second name, with an
        // EXTVLCOPT line between that entry and its URL.
        web.on("lists.example/tv/sports.m3u", "#EXTM3U\n#EXTINF:-1 tvg-id=\"s1\" tvg-logo=\"http://l.example/s1.png\" group-title=\"Sport\",Kanal Eins\nhttp://lists.example/s1.m3u8\n#EXTINF:-1,News, Two\n#EXTVLCOPT:http-referrer=x\nhttp://lists.example/n2.m3u8\n")
        val playlists = AppContainer.instance!!.playlists
        launch("channels").use {
            waitForText("Channels")
            // This address has no route and gets a 404; the check below requires that it is not
            // saved.
            rule.onNode(hasSetTextAction()).performTextReplacement("http://lists.example/missing.m3u")
            rule.onNodeWithText("Add").performClick()
            rule.onNode(hasSetTextAction()).performTextReplacement("http://lists.example/tv/sports.m3u")
            rule.onNodeWithText("Add").performClick()
            // The row shows the name, then the group in parentheses after two spaces.
            waitForText("Kanal Eins  (Sport)")
            rule.onNodeWithText("Two").assertExists()
        }
        // keys and load are suspend calls, so they run blocking after the scenario has closed.
        runBlocking {
            assertTrue("sports" in playlists.keys() && "missing" !in playlists.keys())
            // The first saved channel keeps its name, URL, logo, group, the m3u source and the
            // tvg-id.
            assertEquals(IptvChannel("Kanal Eins", "http://lists.example/s1.m3u8", "http://l.example/s1.png", "Sport", "m3u", "s1"), playlists.load("sports").first())
        }
    }

    companion object {
        const val HOME = "home"
        const val USER_AGENT = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Mobile Safari/537.36"
    }
}
