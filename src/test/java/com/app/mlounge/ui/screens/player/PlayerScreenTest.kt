/*
 * Drives PlayerScreen under Robolectric with a compose test rule and a fake web server, and also
 * calls the player's helpers directly. showPlayer points SubtitleRepository at the fake client,
 * serves a two-entry subtitle search and a one-cue SRT, then composes the screen for movie id 550.
 * It can optionally replace the activity result registry so the file picker answers at once. Tests
 * that read saved preferences clear the DataStore first, so a value saved by an earlier test
 * cannot decide the result.
 */
package com.app.mlounge.ui.screens.player

import android.content.Context
import android.graphics.Color
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.app.ActivityOptionsCompat
import androidx.compose.foundation.text.input.internal.i
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.test.core.app.ApplicationProvider
import com.app.mlounge.FakeWeb
import com.app.mlounge.data.local.prefs.PlayerPreferenceKeys
import com.app.mlounge.data.local.prefs.dataStore
import com.app.mlounge.data.remote.model.ChqStream
import com.app.mlounge.data.repository.MediaRepository
import com.app.mlounge.ui.viewmodel.MediaState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private val web = FakeWeb()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun close() = web.close()

    /**
     * SubtitleRepository.client is set before composing because the screen's subtitle search goes
     * through it. startSeconds becomes the starting position. When picker is null, the registry
     * owner already in the composition is kept.
     */
    private fun showPlayer(startSeconds: Int = 0, picker: ActivityResultRegistryOwner? = null) {
        SubtitleRepository.client = web.client
        // The player loads the first track itself (not through the client), so the tracks live on the local server.
        web.on("sub.wyzie.ru/search?id=550", "[{\"url\":\"${web.localUrl("/en.srt")}\",\"display\":\"English\",\"language\":\"en\"},{\"url\":\"${web.localUrl("/de.srt")}\",\"display\":\"Deutsch\",\"language\":\"de\"}]")
        // Each track address under the local server answers with the same SRT body, so both listed
        // tracks can be parsed.
        web.on("local/", "1\n00:00:01,000 --> 00:00:02,000\nHello\n")
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides (picker ?: LocalActivityResultRegistryOwner.current!!)) {
                PlayerScreen("http://127.0.0.1:9/stream.m3u8", "Fight Club", emptyMap(), "", startSeconds, 0, 0, onBack = {}, tmdbId = 550)
            }
        }
    }

    @Test
    fun opensWithControlsTitleAndTheServedSubtitles() {
        showPlayer()
        rule.onNodeWithText("Fight Club").assertExists()
        rule.onNodeWithContentDescription("Rewind 30s").assertExists()
        rule.onNodeWithContentDescription("Forward 30s").assertExists()
        rule.onNodeWithContentDescription("Subtitles").performClick()
        // The subtitle list arrives asynchronously, so the test waits up to five seconds for the
        // second track's label before checking the first.
        rule.waitUntil(5000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Deutsch")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("English").assertExists()
    }

    @Test
    fun aSubtitleAppliedByItselfOrFromAFileKeepsThePosition() {
        runBlocking { context.dataStore.edit { it.clear() } }
        // The file gets a different cue text, Mine, from the served tracks.
        val file = File(context.cacheDir, "mine.srt").apply { writeText("1\n00:00:01,000 --> 00:00:02,000\nMine\n") }
        // The file picker answers with that file at once.
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, Uri.fromFile(file))
                }
            }
        }
        // A start of 90 seconds shows as 01:30, which is 1 minute 30 seconds with no hour part.
        showPlayer(startSeconds = 90, picker = picker)
        // Once the list has come, the first track is applied by rebuilding the media source.
        rule.waitUntil(5000) { web.asked("sub.wyzie.ru/search?id=550").isNotEmpty() }
        rule.waitForIdle()
        // Advancing the test clock lets the position text refresh. The position must still read
        // 01:30 after the source has been rebuilt with the subtitle.
        rule.mainClock.advanceTimeBy(1500)
        rule.onNodeWithText("01:30").assertExists()

        rule.onNodeWithContentDescription("Subtitles").performClick()
        // This launches the replaced registry, which returns the file's Uri at once. Applying that
        // file must also leave the position at 01:30.
        rule.onNodeWithText("Load from file").performClick()
        rule.mainClock.advanceTimeBy(1500)
        rule.onNodeWithText("01:30").assertExists()
    }

    @Test
    fun settingsDialogSavesTheColourThatTheNextScreenReads() {
        runBlocking { context.dataStore.edit { it.clear() } }
        showPlayer()
        rule.onNodeWithContentDescription("Settings").performClick()
        // The swatch is the clickable circle just above its label.
        val label = rule.onNodeWithText("Yellow").fetchSemanticsNode().boundsInRoot
        // The click lands 20 pixels above the label's top edge, at its horizontal centre.
        rule.onNode(isDialog()).performTouchInput { click(Offset(label.center.x, label.top - 20f)) }
        rule.waitForIdle()
        // Saving is asynchronous, so the test polls the DataStore until SUBTITLE_COLOR equals
        // Color.YELLOW.
        rule.waitUntil(5000) { runBlocking { context.dataStore.data.first()[PlayerPreferenceKeys.SUBTITLE_COLOR] } == Color.YELLOW }
    }

    @Test
    fun formatTimeShowsHoursOnlyWhenThereAreAny() {
        // 3,725,000 ms is 3,725 s, that is 1 h 2 min 5 s, and it is shown with an unpadded hour.
        // 65,000 ms is 1 min 5 s, shown as two-digit minutes and seconds with no hour.
        assertEquals("1:02:05", formatTime(3_725_000))
        assertEquals("01:05", formatTime(65_000))
    }

    @Test
    fun buildMediaSourceTakesHlsOnlyForHls() {
        val factory = DefaultDataSource.Factory(context)
        // An .m3u8 URL with the flag true gives an HLS source, and an .mp4 URL with the flag false
        // gives a progressive source.
        assertTrue(buildMediaSource("https://x.example/a.m3u8", true, factory, null) is HlsMediaSource)
        assertTrue(buildMediaSource("https://x.example/a.mp4", false, factory, null) is ProgressiveMediaSource)
    }

    @Test
    fun streamSizeComesFromContentLength() = runBlocking {
        // 1,610,612,736 bytes is 1.5 × 1024³, so the size reads "1.5 GB". The 404 address gives
        // null instead of a pair.
        web.on("cdn.example/big.mkv", "", 200, "Content-Length" to "1610612736")
        web.on("cdn.example/none.mkv", "", 404)
        val state = MediaState(MediaRepository(web.client), "ep")
        suspend fun size(url: String) =
            (i(state, ChqStream("s", url, "1080p", "direct", "direct", null, mapOf("Referer" to "r")), null, 18) as suspend (Any?) -> Any?).invoke(null)
        assertEquals("https://cdn.example/big.mkv" to "1.5 GB", size("https://cdn.example/big.mkv"))
        // The size is read with a single HEAD request, so the body is never downloaded.
        assertEquals("HEAD", web.asked("cdn.example/big.mkv").single().method)
        assertNull(size("https://cdn.example/none.mkv"))
    }

    @Test
    fun subtitleDelayShiftsTimestampsIntoTheOffsetFile() = runBlocking {
        web.on("local/en.srt", "1\n00:00:01,000 --> 00:00:02,500\nHi\n")
        // With a 1500 ms delay, every timestamp moves 1.5 s later: 00:00:01,000 becomes
        // 00:00:02,500 and 00:00:02,500 becomes 00:00:04,000. The shifted text is written to a
        // file named sub_offset.srt, and the returned track's URL is a file URL pointing to it.
        val shifted = shiftedSubtitle(context, SubtitleTrack("en", web.localUrl("/en.srt"), "en", false), 1500)
        assertTrue(shifted.url.endsWith("sub_offset.srt"))
        assertTrue(java.io.File(android.net.Uri.parse(shifted.url).path!!).readText().contains("00:00:02,500 --> 00:00:04,000"))
    }
}
