package com.app.mlounge

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.mlounge.ui.AppContainer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppNavigationTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val web = FakeWeb()

    @Before
    fun setUp() {
        AppContainer.instance = AppContainer(ApplicationProvider.getApplicationContext(), web.client)
    }

    @After
    fun tearDown() {
        AppContainer.instance = null
        web.close()
    }

    private fun launch(start: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).apply { start?.let { putExtra(MainActivity.EXTRA_START, it) } }
    )

    private fun waitForText(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun startsOnSplashAndReachesHome() {
        launch().use {
            rule.onNodeWithText("mlounge").assertExists()
            waitForText("Home")
        }
    }

    @Test
    fun homeLeadsToSearchWhoseQueryShowsResults() {
        web.on("api.themoviedb.org/3/search/movie", "{\"results\":[{\"id\":550,\"title\":\"Fight Club\"}],\"page\":1,\"total_pages\":1}")
        launch(HOME).use {
            rule.onNodeWithText("Search").performClick()
            rule.onNode(hasSetTextAction()).performTextInput("fight")
            waitForText("Fight Club")
        }
    }

    @Test
    fun everyRegisteredRouteOpens() {
        val routes = listOf(
            "search" to "Search", "channels" to "Channels", "settings" to "Settings", "subtitle" to "Subtitles",
            "favorites" to "Favorites", "history" to "History", "profile" to "Profile", "login" to "Login",
            "category" to "Category", "error" to "Something went wrong", "movie/550" to "Movie 550",
            "tv/1399" to "TV show 1399", "anime/show-100" to "Anime", "video/v1" to "Video", "person/7" to "Person 7",
            "game/snes/mario" to "mario", "sources/movie/550?title=Fight%20Club" to "Sources: Fight Club",
            "player?url=http%3A%2F%2F127.0.0.1%3A9%2Fv.m3u8&title=Clip" to "Clip"
        )
        for ((route, text) in routes) {
            launch(route).use { waitForText(text) }
        }
    }

    companion object {
        const val HOME = "home"
    }
}
