/*
 * Checks MediaRepository.streams, which takes a media kind, an id, season and episode numbers and
 * a set of enabled provider names, and emits one result per provider, each holding a name and its
 * streams. The test collects the flow for a movie and for an episode into a map from provider name
 * to stream URLs, then checks which hosts the requests went to.
 */
package com.app.mlounge.data.repository

import com.app.mlounge.FakeWeb
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaRepositoryStreamsTest {
    private val web = FakeWeb()

    @After
    fun close() = web.close()

    @Test
    fun fanOutLaunchesOnlyTheNamesGivenAndHandsOnEachResult() = runBlocking {
        val repository = MediaRepository(web.client)
        web.on("vidrock.net/api/movie/550", "{\"sources\":[{\"name\":\"Atlas\",\"url\":\"https://a.example/1.m3u8\"}]}")
        web.on("vidrock.net/api/tv/1399/1/2", "{\"sources\":[{\"name\":\"Beta\",\"url\":\"https://b.example/2.m3u8\"}]}")
        // Only the movie address is served for this provider, so for the episode it still appears,
        // with an empty list. Its token and expiry values become query parameters on the playlist
        // URL.
        web.on("vixsrc.to/movie/550", "url: 'https://vixsrc.to/playlist/7', 'token': 't', 'expires': '9'")
        val enabled = setOf("Vidrock", "Vixsrc")

        val movie = repository.streams("movie", "550", 0, 0, enabled).toList().associate { it.name to it.streams.map { s -> s.url } }
        val episode = repository.streams("tv", "1399", 1, 2, enabled).toList().associate { it.name to it.streams.map { s -> s.url } }

        assertEquals(mapOf("Vidrock" to listOf("https://a.example/1.m3u8"), "Vixsrc" to listOf("https://vixsrc.to/playlist/7?token=t&expires=9")), movie)
        assertEquals(mapOf("Vidrock" to listOf("https://b.example/2.m3u8"), "Vixsrc" to emptyList<String>()), episode)
        // Only the two enabled providers' hosts appear among the recorded requests, as read from
        // each request's X-Original-Host header.
        assertEquals(setOf("vidrock.net", "vixsrc.to"), web.requests.map { it.getHeader("X-Original-Host") }.toSet())
    }
}
