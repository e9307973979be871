/*
 * Checks three stream providers whose results take several requests, unpacking or a decryption
 * step, each called through the StreamProvider interface. FakeWeb serves every hop, from the first
 * embed page to the final player, and the tests check both the streams that come out and the
 * requests that were or were not made. The helpers serveMultiEmbed and serveServer set up the
 * shared MultiEmbed hops. packedPage in the companion builds a packed player script, and
 * OtherProvidersTest reuses it.
 */
package com.app.mlounge.data.providers

import com.app.mlounge.FakeWeb
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

/** MultiEmbed, 2Embed and TorrentDL, whose fetching runs through several pages or a decryption. */
@RunWith(RobolectricTestRunner::class)
class FetchingProvidersTest {
    private val web = FakeWeb()

    @After
    fun close() = web.close()

    private fun serveMultiEmbed(servers: String) {
        // The entry address redirects with 302 to the play page, which holds the token inside
        // load_sources; response.php then returns the server list as HTML.
        web.on("getsuperembed.link/?video_id=550&tmdb=1", "", 302, "Location" to "https://streamingnow.mov/play/abc")
        web.on("streamingnow.mov/play/abc", "<script>load_sources(\"TOKEN1\")</script>")
        web.on("streamingnow.mov/response.php", servers)
    }

    private fun serveServer(videoId: String, frameUrl: String, frame: String) {
        // The trailing & is part of the served address, and the iframe must have the class pair
        // source-frame show for the frame URL to be picked up.
        web.on("streamingnow.mov/playvideo.php?video_id=$videoId&", "<iframe class=\"source-frame show\" src=\"$frameUrl\"></iframe>")
        web.on(frameUrl.removePrefix("https://"), frame)
    }

    @Test
    fun multiEmbedReturnsOneStreamPerVipServer() = runBlocking {
        // Only items whose text is VipStream are followed; v6, named Other, is never asked, as the
        // check on v6 shows.
        serveMultiEmbed(
            "<li data-id=\"v1\" data-server=\"1\">VipStream A</li><li data-id=\"v2\" data-server=\"2\">VipStream B</li>" +
                "<li data-id=\"v3\" data-server=\"3\">VipStream C</li><li data-id=\"v4\" data-server=\"4\">VipStream D</li>" +
                "<li data-id=\"v5\" data-server=\"5\">VipStream E</li><li data-id=\"v6\" data-server=\"6\">Other</li>"
        )
        serveServer("v1", "https://one.example/e/1", "player({file: \"https://cdn.example/a.m3u8\"})")
        // The same URL from a second server is kept once.
        serveServer("v2", "https://two.example/e/2", "player({source: 'https://cdn.example/a.m3u8'})")
        // A rate-limit page for v3 has no iframe, so that server adds nothing and the rest still
        // run.
        web.on("streamingnow.mov/playvideo.php?video_id=v3&", "Too Many Requests")
        // v4's stream points at a private 10.x address, and the result is expected to leave it
        // out.
        serveServer("v4", "https://four.example/e/4", "player({file: \"https://10.0.0.1/raw.m3u8\"})")
        serveServer("v5", "https://five.example/e/5", packedPage("jwplayer().setup({file:\"https://cdn.example/packed.m3u8\"})"))

        val streams = (MultiEmbedProvider(web.client) as StreamProvider).fetchStreams("550", "movie", null, null)

        assertEquals(listOf("https://cdn.example/a.m3u8", "https://cdn.example/packed.m3u8"), streams.map { it.url })
        assertEquals(listOf("MultiEmbed - VipStream A", "MultiEmbed - VipStream E"), streams.map { it.name })
        // MultiEmbed streams carry a fixed Referer instead of the frame's address.
        assertEquals("https://multiembed.mov/", streams[0].headers!!["Referer"])
        assertTrue(web.asked("streamingnow.mov/playvideo.php?video_id=v6").isEmpty())
        // The token goes to response.php as a form body.
        assertEquals("token=TOKEN1", web.asked("streamingnow.mov/response.php").single().body.readUtf8())
    }

    @Test
    fun multiEmbedAsksForTheEpisode() = runBlocking {
        val provider: StreamProvider = MultiEmbedProvider(web.client)
        // With season 2 and a null episode, the request carries e=1, so a missing episode is asked
        // as episode 1.
        provider.fetchStreams("1399", "tv", 2, null)
        assertEquals(1, web.asked("getsuperembed.link/?video_id=1399&tmdb=1&s=2&e=1").size)
    }

    @Test
    fun multiEmbedWithoutPlayUrlOrTokenFindsNothing() = runBlocking {
        val provider: StreamProvider = MultiEmbedProvider(web.client)
        assertTrue(provider.fetchStreams("550", "movie", null, null).isEmpty())
        // The entry now answers with the play URL as plain text instead of a redirect, but that
        // page has no load_sources token, so response.php is never asked.
        web.on("getsuperembed.link/?video_id=550&tmdb=1", "https://streamingnow.mov/play/abc")
        web.on("streamingnow.mov/play/abc", "<html>no sources</html>")
        assertTrue(provider.fetchStreams("550", "movie", null, null).isEmpty())
        assertTrue(web.asked("streamingnow.mov/response.php").isEmpty())
    }

    @Test
    fun decodePackedTurnsEachChunkIntoItsCharacter() {
        // "hi" with offset 3 in base 10: 'h' (104) is 107 and 'i' (105) is 108, written with "abcdefghij" as digits.
        assertEquals("hi", MultiEmbedProvider.decodePacked("bahkbai", "abcdefghijk", "", 3, 10))
    }

    @Test
    fun twoEmbedFollowsEachEmbedToItsDecryptedServers() = runBlocking {
        // The embeds array ends with a trailing comma before the bracket, which the parser has to
        // accept.
        web.on("www.2embed.online/embed/movie/550", "<script>var embeds = [{\"host\":\"Alpha\",\"host_id\":7,\"link\":\"/go/1\"},];</script>")
        web.on("www.2embed.online/go/1", "", 302, "Location" to "https://usa.2embed.online/south.php?id=1")
        val decrypted = "const servers = [{ name: \"S1\", url: \"https://x.example/south_core/a\" }, { name: \"S2\", url: \"https://x.example/page.html\" }];"
        // One address answers both steps: a GET returns the encrypted div, and a POST returns the
        // decrypt JSON with the server list as a string.
        web.on("usa.2embed.online/south.php?id=1") { request ->
            okhttp3.mockwebserver.MockResponse().setBody(
                if (request.method == "POST") "{\"success\":true,\"decrypted\":" + com.google.gson.Gson().toJson(decrypted) + "}" else "<div data-encrypted=\"SECRET\"></div>"
            )
        }

        val streams = (TwoEmbedProvider(web.client) as StreamProvider).fetchStreams("550", "movie", null, null)

        // Only S1 survives; S2's url is a plain page and not a south_core path, and the result is
        // expected to drop it.
        assertEquals(listOf("2Embed - Alpha / S1"), streams.map { it.name })
        assertEquals("https://x.example/south_core/a", streams.single().url)
        assertEquals("action=decrypt&encrypted=SECRET", web.requests.first { it.method == "POST" }.body.readUtf8())
    }

    @Test
    fun twoEmbedReadsEmbedsFromEncodedScripts() {
        // The script text is Base64-encoded twice, so decodeEncodedScripts has to decode it twice
        // to reach the embeds.
        val encoded = Base64.getEncoder().encodeToString(Base64.getEncoder().encode("var embeds = [{\"host\":\"B\",\"link\":\"/go/2\"}];".toByteArray()))
        val provider = TwoEmbedProvider(web.client)
        val html = "<script type=\"text/plain\" id=\"enc_1\">$encoded</script>"
        val embeds = TwoEmbedProvider.parseEmbeds(provider, TwoEmbedProvider.decodeEncodedScripts(provider, html))
        // The embed has no host_id, so ServerEmbed gets 0.
        assertEquals(listOf(ServerEmbed(0, "B", "/go/2")), embeds)
    }

    @Test
    fun torrentFeedGivesMagnetLinksBySeeds() = runBlocking {
        // The title and the year taken from release_date build the feed query "Fight Club 1999".
        web.on("api.themoviedb.org/3/movie/550?", "{\"title\":\"Fight Club\",\"release_date\":\"1999-10-15\"}")
        // hashA sits in the link in lowercase and hashB in the description in uppercase; the 720p
        // item has no 40-character hash anywhere and is dropped even though it has the most seeds.
        val hashA = "a".repeat(40)
        val hashB = "B".repeat(40)
        web.on(
            "torrentdownload.info/feed?q=Fight+Club+1999",
            "<rss><channel>" +
                "<item><title><![CDATA[Fight Club 1080p]]></title><link>https://t.example/$hashA</link>" +
                "<description>Size: 2.1 GB Seeds: 12</description></item>" +
                "<item><title>Fight Club 2160p</title><link>https://t.example/x</link>" +
                "<description>Hash: $hashB Size: 40 GB Seeds: 90</description></item>" +
                "<item><title>Fight Club 720p</title><link>https://t.example/none</link><description>Seeds: 500</description></item>" +
                "</channel></rss>"
        )

        val streams = (TorrentRssProvider(web.client, ProviderSource("https://torrentdownload.info/feed?q=", "all")) as StreamProvider)
            .fetchStreams("550", "movie", null, null)

        // Streams are sorted by seeds, highest first: 90 for 2160p, then 12 for 1080p.
        assertEquals(listOf("2160p", "1080p"), streams.map { it.quality })
        // The magnet keeps the hash's case as given and writes the title with + for spaces.
        assertEquals("magnet:?xt=urn:btih:$hashB&dn=Fight+Club+2160p", streams[0].url)
        // The size after Size: becomes details.
        assertEquals("2.1 GB", streams[1].details)
    }

    companion object {
        /** A page with a packed player script whose payload decodes to [text] (offset 3, base 10). */
        fun packedPage(text: String): String {
            val digits = "abcdefghij"
            // Each character's code plus 3 is written in decimal with a to j as the digits, and
            // the chunks are joined with k; for example, 'f' (102) becomes 105, written "baf".
            val payload = text.map { c -> (c.code + 3).toString().map { digits[it - '0'] }.joinToString("") }.joinToString("k")
            // The arguments match decodePacked's payload, digit string, offset 3 and base 10.
            return "<script>eval((function(p,a,c,k,e,d){return p}(\"$payload\",0,\"abcdefghijk\",3,10,\"\")))</script>"
        }
    }
}
