/*
 * Runs MediaViewModel.loadServerSources on a MediaState for one anime episode with two servers,
 * one sub and one dub. A fake API answers only the first server, with two sources and a Referer
 * header, and fails every other request with 500. The test pumps the main looper until no server
 * is loading, then checks each server's label, state and source count, and the merged stream list
 * with its quality and headers.
 */
package com.app.mlounge.ui.viewmodel

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.app.mlounge.FakeWeb
import com.app.mlounge.data.repository.MediaRepository
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sources of an anime episode, server by server, through MediaViewModel into MediaState. */
@RunWith(RobolectricTestRunner::class)
class MediaViewModelTest {
    private val web = FakeWeb()

    @After
    fun close() = web.close()

    @Test
    fun eachServerAddsItsSourcesAndIsMarkedDoneOrFailed() {
        // The handler checks all three query parameters, so a wrong server, category or episode id
        // gets a 500 and is reported as FAILED.
        web.on("aniwatch-api.vercel.app/api/v2/hianime/episode/sources") { request ->
            val url = request.requestUrl!!
            if (url.queryParameter("server") == "hd-1" && url.queryParameter("category") == "sub" &&
                url.queryParameter("animeEpisodeId") == "naruto-677?ep=1234") {
                MockResponse().setBody("""{"status":200,"data":{"headers":{"Referer":"https://megacloud.example/"},
                    "sources":[{"url":"https://cdn.example/a.m3u8","type":"hls"},{"url":"https://cdn.example/b.m3u8"}]}}""")
            } else MockResponse().setResponseCode(500)
        }
        val repository = MediaRepository(web.client)
        val state = MediaState(repository, "naruto-677?ep=1234")

        MediaViewModel(repository, ApplicationProvider.getApplicationContext<Context>())
            .loadServerSources(state, listOf(ServerOption("hd-1", "sub"), ServerOption("hd-2", "dub")))
        val deadline = System.currentTimeMillis() + 10_000
        // loadServerSources returns before the work finishes. This loop runs the main looper,
        // where viewModelScope work runs, until no server is LOADING or ten seconds have passed.
        while (state.statusFlow.value.any { it.state == ProviderState.LOADING } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(
            listOf(ProviderStatus("hd-1 (SUB)", ProviderState.DONE, 2), ProviderStatus("hd-2 (DUB)", ProviderState.FAILED, 0)),
            state.statusFlow.value
        )
        val streams = state.streamsFlow.value
        assertEquals(listOf("https://cdn.example/a.m3u8", "https://cdn.example/b.m3u8"), streams.map { it.url })
        // The first source keeps its type "hls" as its quality, while the second has no type and
        // shows "HLS".
        assertEquals(listOf("hls", "HLS"), streams.map { it.quality })
        assertEquals("hd-1 (SUB)", streams[0].name)
        // The Referer from the response's headers object is attached to each stream.
        assertEquals("https://megacloud.example/", streams[0].headers!!["Referer"])
    }
}
