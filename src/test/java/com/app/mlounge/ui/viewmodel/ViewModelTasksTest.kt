/*
 * Exercises several view models and settings tasks through their real classes, using a fake web
 * server, a temporary folder and the Robolectric application context. Work started in the view
 * models runs on the main looper, so each test starts an action and then calls idleUntil to pump
 * that looper until the expected state appears, failing after ten seconds. The network tests
 * register only the addresses their flow should reach.
 */
package com.app.mlounge.ui.viewmodel

import android.content.Context
import android.os.Looper
import androidx.compose.foundation.text.input.internal.i
import androidx.compose.foundation.text.selection.a0
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.app.mlounge.FakeWeb
import com.app.mlounge.data.remote.model.GamePlatform
import com.app.mlounge.data.repository.MediaRepository
import com.app.mlounge.ui.screens.settings.StorageInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Games, settings and the view models' tasks, each through its real classes. */
@RunWith(RobolectricTestRunner::class)
class ViewModelTasksTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val web = FakeWeb()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repository = MediaRepository(web.client)

    @After
    fun close() = web.close()

    /** Runs the main looper (where viewModelScope works) until [done] holds. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Unlike a plain wait, this asserts done() at the end, so a timeout fails the test here.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private suspend fun task(receiver: Any?, argument: Any?, case: Int) =
        (i(receiver, argument, null, case) as suspend (Any?) -> Any?).invoke(null)

    @Test
    fun romIsWrittenToTheFilesFolderWhileProgressRises() {
        // Seven bytes repeated 100 times give 700 bytes. The SNES ROM is saved as mario.sfc under
        // roms in the files folder.
        web.on("api.romsgames.net/roms/snes/mario", "ROMDATA".repeat(100))
        val viewModel = MediaViewModel(repository, context)
        var result: Boolean? = null
        viewModel.downloadRom(GamePlatform.SNES, "mario") { result = it }
        idleUntil { result != null }
        assertEquals(true, result)
        assertEquals(700L, File(context.filesDir, "roms/mario.sfc").length())
        // When the download completes, progress ends at 1f and loading is cleared.
        assertEquals(1f, viewModel.progress.value)
        assertEquals(false, viewModel.loading.value)
    }

    @Test
    fun aFailedDownloadReportsItsError() {
        // Nothing is served for zelda, so the request gets a 404, which the error text reports.
        val viewModel = MediaViewModel(repository, context)
        var result: Boolean? = null
        viewModel.downloadRom(GamePlatform.NES, "zelda") { result = it }
        idleUntil { result != null }
        assertEquals(false, result)
        assertEquals("Download failed: HTTP 404", viewModel.error.value)
        assertEquals(false, viewModel.loading.value)
    }

    @Test
    fun storageInfoAndVisibleSubfolders() = runBlocking {
        val storage = mutableStateOf<Any?>(null)
        task(context, storage, 17)
        val info = storage.value as StorageInfo
        // The total must be positive, and the free space must lie between zero and the total.
        assertTrue(info.totalBytes > 0 && info.freeBytes in 0..info.totalBytes)

        val root = folder.root
        // This creates two visible folders out of order, one hidden folder and one plain file.
        // Only a and b should come back, sorted by name.
        listOf("b", "a", ".hidden").forEach { File(root, it).mkdir() }
        File(root, "file.txt").writeText("x")
        val folders = mutableStateOf<Any?>(null)
        task(mutableStateOf(root), folders, 16)
        assertEquals(listOf("a", "b"), (folders.value as List<File>).map { it.name })
        // A folder that does not exist gives an empty list rather than null.
        task(mutableStateOf(File(root, "missing")), folders, 16)
        assertEquals(emptyList<File>(), folders.value)
    }

    @Test
    fun streamSourceViewModelGathersTheFanOut() {
        // This serves a chain of pages: a 302 redirect to the player page, a page calling
        // load_sources, a server list item, a play page with a source iframe, and an embed page
        // holding the .m3u8 file URL.
        web.on("getsuperembed.link/?video_id=550&tmdb=1", "", 302, "Location" to "https://streamingnow.mov/play/abc")
        web.on("streamingnow.mov/play/abc", "load_sources(\"T\")")
        web.on("streamingnow.mov/response.php", "<li data-id=\"v1\" data-server=\"1\">VipStream A</li>")
        web.on("streamingnow.mov/playvideo.php", "<iframe class=\"source-frame\" src=\"https://one.example/e\"></iframe>")
        web.on("one.example/e", "file: \"https://cdn.example/a.m3u8\"")
        val viewModel = StreamSourceViewModel(repository)
        viewModel.load("movie/550")
        // The status list starts empty, so the wait needs at least one status and none still
        // LOADING.
        idleUntil { viewModel.statuses.value.isNotEmpty() && viewModel.statuses.value.none { it.state == ProviderState.LOADING } }
        assertEquals(listOf("https://cdn.example/a.m3u8"), viewModel.streams.value.map { it.url })
        // Only the MultiEmbed status is checked, since the other providers have no served pages.
        assertEquals(ProviderStatus("MultiEmbed", ProviderState.DONE, 1), viewModel.statuses.value.first { it.name == "MultiEmbed" })
    }

    @Test
    fun extractorReadsThePageInAWebViewAndFindsItsStream() {
        val viewModel = ExtractorViewModel(context)
        viewModel.extract("https://player.example/e/1")
        // The WebView is created on the main looper, so the test waits for it before using its
        // shadow.
        idleUntil { viewModel.webView != null }
        val webView = viewModel.webView!!
        assertEquals("https://player.example/e/1", shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://player.example/e/1")
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"<html>\\u003Cscript>file: \\\"https://cdn.example/p.m3u8\\\"\\u003C/script></html>\"")
        idleUntil { viewModel.loading.value == false && viewModel.page.value != null }
        assertEquals("https://cdn.example/p.m3u8", viewModel.streamUrl.value)
        assertTrue(viewModel.page.value!!.html.contains("<script>"))
    }

    @Test
    fun contentViewModelLoadsTheGenreAtAnIndex() {
        // The home page lists two genres, Action and Drama.
        web.on("aniwatchtv.to/home", "<div id=\"main-sidebar\"><div class=\"block_area block_area_sidebar block_area-genres\"><ul class=\"sb-genre-list\"><li>Action</li><li>Drama</li></ul></div></div>")
        web.on("aniwatchtv.to/search?keyword=&page=1&sort=default&genres=8", SEARCH_PAGE)
        val viewModel = ContentViewModel(repository)
        idleUntil { viewModel.genres.value.size == 2 }
        a0(1, 1, viewModel).invoke()
        idleUntil { viewModel.items.value.isNotEmpty() }
        // Index 1 is selected, and the items hold the single show from the served page. Its dub
        // count is null because the page has no episode tags.
        assertEquals(1, viewModel.selected.value)
        assertEquals(listOf("Drama Show"), viewModel.items.value.map { it.name })
        assertNull(viewModel.items.value.single().episodes?.dub)
    }

    companion object {
        /**
         * This search page has one item and no pagination.
         */
        const val SEARCH_PAGE = "<div id=\"main-content\"><div class=\"tab-content\"><div class=\"film_list-wrap\"><div class=\"flw-item\">" +
            "<div class=\"film-detail\"><h3 class=\"film-name\"><a class=\"dynamic-name\" href=\"/drama-show-9\">Drama Show</a></h3></div>" +
            "</div></div></div></div>"
    }
}
