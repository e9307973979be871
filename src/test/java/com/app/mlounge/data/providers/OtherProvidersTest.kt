/*
 * Checks each remaining stream provider by calling fetchStreams with a TMDB-style id, a type and
 * an optional season and episode. FakeWeb answers each page in a provider's chain, and the tests
 * check names, URLs, quality, details, headers and which addresses were never asked. fightClub
 * serves the movie details that search-based providers need for a title and year. drive serves a
 * two-step file host that ends in a redirect to a cdn.example file named after the id.
 */
package com.app.mlounge.data.providers

import com.app.mlounge.FakeWeb
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The other ten providers: each through fetchStreams, as the fan-out calls it. */
@RunWith(RobolectricTestRunner::class)
class OtherProvidersTest {
    private val web = FakeWeb()

    @After
    fun close() = web.close()

    private fun fightClub() = web.on("api.themoviedb.org/3/movie/550?", "{\"title\":\"Fight Club\",\"release_date\":\"1999-10-15\"}")

    /** A drive host: /file/<id> shows a button to /dl/<id>, which redirects to cdn.example/<id>.mkv. */
    private fun drive(host: String) {
        // The id is the last path segment, so /file/m1 links to /dl/m1.
        web.on("$host/file/") { MockResponse().setBody("<a class=\"btn\" href=\"/dl/${it.path!!.substringAfterLast('/')}\">Instant</a>") }
        // The /dl/ step answers 302, and the provider has to read or follow the Location to reach
        // cdn.example/<id>.mkv.
        web.on("$host/dl/") { MockResponse().setResponseCode(302).setHeader("Location", "https://cdn.example/${it.path!!.substringAfterLast('/')}.mkv") }
    }

    @Test
    fun vixsrcBuildsThePlaylistUrlFromTheEpisodePage() = runBlocking {
        // The token and expires params are added to the playlist url, and since it already has
        // ?b=1 they are joined with &.
        web.on("vixsrc.to/tv/1399/1/2", "<script>window.masterPlaylist = { params: { 'token': 'abc', 'expires': '1700', }, url: 'https://vixsrc.to/playlist/42?b=1', }</script>")
        // Season 1 and episode 2 come out as the /tv/1399/1/2 page.
        val streams = (FallbackProvider(web.client) as StreamProvider).fetchStreams("1399", "tv", 1, 2)
        assertEquals(listOf("https://vixsrc.to/playlist/42?b=1&token=abc&expires=1700"), streams.map { it.url })
    }

    @Test
    fun primesrcReadsThePlayerOfEachKnownHost() = runBlocking {
        // Four links: streamwish and filelions are served, luluvdoo has no answer and adds
        // nothing, and other.example is an unknown host that is never fetched.
        web.on(
            "primesrc.me/embed/movie/550",
            "<a href=\"https://streamwish.to/e/a\">1</a><a href=\"https://filelions.to/v/b\">2</a><a href=\"https://luluvdoo.com/e/c\">3</a><a href=\"https://other.example/e/d\">4</a>"
        )
        // The streamwish player is packed, so this provider must unpack it the same way MultiEmbed
        // does.
        web.on("streamwish.to/e/a", FetchingProvidersTest.packedPage("jwplayer().setup({file:\"https://sw.example/a.m3u8\"})"))
        web.on("filelions.to/v/b", "sources: [{file: \"https://fl.example/b.m3u8\"}]")
        val streams = (StreamWishProvider(web.client) as StreamProvider).fetchStreams("550", "movie", null, null)
        assertEquals(listOf("Primesrc - streamwish", "Primesrc - filelions"), streams.map { it.name })
        assertEquals(listOf("https://sw.example/a.m3u8", "https://fl.example/b.m3u8"), streams.map { it.url })
        assertTrue(web.asked("other.example").isEmpty())
    }

    @Test
    fun torrentioGivesMagnetsOfTheEpisodeBySeeds() = runBlocking {
        web.on("api.themoviedb.org/3/tv/1399/external_ids", "{\"imdb_id\":\"tt0944947\"}")
        // A 4k entry with 2160p in its title is expected to give quality 2160p; details come from
        // the text after the disk sign, and the stream with only a url is skipped.
        web.on(
            "torrentio.strem.fun/stream/series/tt0944947:1:2.json",
            "{\"streams\":[{\"name\":\"Torrentio\\n1080p\",\"title\":\"GoT.S01E02.1080p\\n👤 12 💾 2.1 GB\",\"infoHash\":\"aaa\"}," +
                "{\"name\":\"Torrentio\\n4k\",\"title\":\"GoT.S01E02.2160p\\n👤 90 💾 9 GB\",\"infoHash\":\"bbb\"},{\"name\":\"Web\",\"title\":\"x\",\"url\":\"https://w.example\"}]}"
        )
        val streams = (SecondaryProvider(web.client, ProviderSource("https://torrentio.strem.fun", "all")) as StreamProvider).fetchStreams("1399", "tv", 1, 2)
        assertEquals(listOf("2160p", "1080p"), streams.map { it.quality })
        // Sorted by seeds, 90 before 12, and each magnet is built from infoHash plus the first
        // line of the title.
        assertEquals("magnet:?xt=urn:btih:bbb&dn=GoT.S01E02.2160p", streams[0].url)
        assertEquals("2.1 GB", streams[1].details)
    }

    @Test
    fun vidsrcFollowsTheEmbedsPlayerFrame() = runBlocking {
        // The iframe src is protocol-relative, so https: has to be added before it is fetched.
        web.on("vidsrc.xyz/embed/movie/550", "<iframe src=\"//player.example/rcp/1\"></iframe>")
        web.on("player.example/rcp/1", "player({file: \"https://v.example/master.m3u8\"})")
        val streams = VidSrcProvider(web.client).fetchStreams("550", "movie", null, null)
        assertEquals(listOf("https://v.example/master.m3u8"), streams.map { it.url })
        // The player frame's URL becomes the stream's Referer.
        assertEquals("https://player.example/rcp/1", streams[0].headers!!["Referer"])
    }

    @Test
    fun vidrockListsTheEpisodesSources() = runBlocking {
        web.on("vidrock.net/api/tv/1399/1/2", "{\"sources\":[{\"name\":\"Atlas\",\"url\":\"https://a.example/1.m3u8\"},{\"name\":\"Beta\",\"url\":\"https://b.example/2.m3u8\"}]}")
        val streams = VidrockProvider(web.client).fetchStreams("1399", "tv", 1, 2)
        assertEquals(listOf("Vidrock - Atlas", "Vidrock - Beta"), streams.map { it.name })
    }

    @Test
    fun moviesmodResolvesTheTitlesDriveLinks() = runBlocking {
        fightClub()
        // Only the result whose text matches the title and year is followed; /other/ is never
        // used.
        web.on("moviesmod.cards/?s=Fight+Club", "<a href=\"/other/\">Other</a><a href=\"/fight-club-1999/\">Fight Club (1999)</a>")
        // Only driveseed is served by drive, so the 1080p driveleech link yields nothing and one
        // stream remains; the link text becomes the name.
        web.on("moviesmod.cards/fight-club-1999/", "<a href=\"https://driveseed.org/file/m1\">720p [900 MB]</a><a href=\"https://driveleech.net/file/m2\">1080p</a>")
        drive("driveseed.org")
        val streams = MoviesmodProvider(web.client).fetchStreams("550", "movie", null, null)
        assertEquals(listOf("Moviesmod - 720p [900 MB]"), streams.map { it.name })
        assertEquals("https://cdn.example/m1.mkv", streams[0].url)
    }

    @Test
    fun vidzeeJoinsEachServersParsedAnswerInServerOrder() = runBlocking {
        // One handler covers every server, and the server number is the last character of the path
        // after sr=.
        web.on("player.vidzee.wtf/api/server?id=1399&ss=1&ep=2&sr=") {
            // Server 1 gives one source with headers; 2 fails with 500; 3 is not JSON; 4 gives two
            // sources; any other server gives an empty object, and the failing ones add nothing.
            when (it.path!!.last()) {
                '1' -> MockResponse().setBody("{\"url\":[{\"name\":\"English\",\"url\":\"https://v.example/1.m3u8\"}],\"headers\":{\"Referer\":\"https://player.vidzee.wtf/\"}}")
                '2' -> MockResponse().setResponseCode(500)
                '3' -> MockResponse().setBody("not json")
                '4' -> MockResponse().setBody("{\"url\":[{\"name\":\"A\",\"url\":\"https://v.example/4a.m3u8\"},{\"name\":\"B\",\"url\":\"https://v.example/4b.m3u8\"}]}")
                else -> MockResponse().setBody("{}")
            }
        }
        val streams = ServerListProvider(web.client).fetchStreams("1399", "tv", 1, 2)
        // Results stay in server order, 1 before 4, whatever order the answers arrive in.
        assertEquals(listOf("https://v.example/1.m3u8", "https://v.example/4a.m3u8", "https://v.example/4b.m3u8"), streams.map { it.url })
        assertEquals("Vidzee - English", streams[0].name)
        // The headers from server 1's answer are copied onto its stream.
        assertEquals("https://player.vidzee.wtf/", streams[0].headers!!["Referer"])
    }

    @Test
    fun uhdMoviesResolvesThreeSidLinksDriveFirstThenTheDriveLinks() = runBlocking {
        fightClub()
        web.on(
            "uhdmovies.rip/search/Fight+Club+1999",
            "<article><a href=\"/fight-club-s01\">Fight Club S01</a></article><article><a href=\"/fight-club\">Fight Club (1999) 2160p</a></article>"
        )
        web.on(
            "uhdmovies.rip/fight-club",
            listOf("1\">1080p x264", "2\"><b>2160p G-Drive</b>", "3\">720p", "4\">480p").joinToString("") { "<a href=\"https://tech.unblockedgames.world/?sid=$it</a>" } +
                "<a href=\"https://driveseed.org/file/d1\">1080p HEVC [2.1 GB]</a>"
        )
        // Each sid page points at driveleech /file/s<n>, which the drive helper then resolves to
        // cdn.example/s<n>.mkv.
        web.on("tech.unblockedgames.world/?sid=") { MockResponse().setBody("<a href=\"https://driveleech.net/file/s${it.path!!.last()}\">go</a>") }
        drive("driveleech.net")
        drive("driveseed.org")
        val streams = (UhdMoviesProvider(web.client) as StreamProvider).fetchStreams("550", "movie", null, null)
        // The G-Drive link comes first and the others keep page order; the direct drive link comes
        // last, under its own name prefix.
        assertEquals(
            listOf("UHDMovies - 2160p G-Drive", "UHDMovies - 1080p x264", "UHDMovies - 720p", "UHDMovies Direct - 1080p HEVC [2.1 GB]"),
            streams.map { it.name }
        )
        assertEquals(listOf("s2", "s1", "s3", "d1").map { "https://cdn.example/$it.mkv" }, streams.map { it.url })
        // Quality is read from the link text, here 2160p.
        assertEquals("2160p", streams[0].quality)
        assertTrue(web.asked("uhdmovies.rip/fight-club-s01").isEmpty() && web.asked("tech.unblockedgames.world/?sid=4").isEmpty())
    }

    @Test
    fun uhdMoviesPicksThePageOfTheSeason() = runBlocking {
        // For TV, the name and the year from first_air_date feed the search.
        web.on("api.themoviedb.org/3/tv/1399?", "{\"name\":\"Game of Thrones\",\"first_air_date\":\"2011-04-17\"}")
        web.on(
            "uhdmovies.rip/search/Game+of+Thrones",
            listOf("the-dragon\">House of the Dragon Season 2", "got-1\">Game of Thrones Season 1", "got-2\">Game of Thrones Season 2")
                .joinToString("") { "<article><a href=\"/$it</a></article>" }
        )
        UhdMoviesProvider(web.client).fetchStreams("1399", "tv", 2, 1)
        // drop(1) skips the TV-details request, and joining the X-Original-Host header with the
        // path gives each address that was asked.
        assertEquals(listOf("uhdmovies.rip/search/Game+of+Thrones", "uhdmovies.rip/got-2"), web.requests.drop(1).map { it.getHeader("X-Original-Host") + it.path })
    }

    @Test
    fun fourKhdResolvesHubDriveAndRedirectLinksToHubCloudFiles() = runBlocking {
        fightClub()
        web.on("4khdhub.fans/?s=Fight+Club", "<a href=\"/fight-club-1999/\">Fight Club (1999)</a>")
        // Two download links: a hubdrive page, and a gadgetsweb page that redirects by script.
        web.on(
            "4khdhub.fans/fight-club-1999/",
            "<div>Fight.Club.2160p.mkv <a class=\"download\" href=\"https://hubdrive.space/file/1\">Download 2160p</a></div>" +
                "<div>1080p HEVC <a class=\"download\" href=\"https://gadgetsweb.xyz/?id=2\">Download 1080p</a></div>"
        )
        // The hubdrive title becomes the details of its streams, and its HubCloud link is
        // followed.
        web.on("hubdrive.space/file/1", "<title>Fight.Club.2160p.mkv [40 GB]</title><a href=\"https://hubcloud.one/drive/1\">HubCloud</a>")
        // Each button on the HubCloud page becomes its own stream, named after the button.
        web.on("hubcloud.one/drive/1", "<a class=\"btn\" href=\"https://cdn.example/a.mkv\">FSL Server</a><a class=\"btn\" href=\"https://px.example/a\">PixelDrain</a>")
        // The target is read from the window.location.href assignment in the script.
        web.on("gadgetsweb.xyz/?id=2", "<script>window.location.href = \"https://hubcloud.one/drive/2\"</script>")
        web.on("hubcloud.one/drive/2", "<a class=\"btn\" href=\"https://cdn.example/b.mkv\">FSL Server</a>")
        val streams = FourKHDHubProvider(web.client).fetchStreams("550", "movie", null, null)
        assertEquals(listOf("4KHD - 2160p [FSL Server]", "4KHD - 2160p [PixelDrain]", "4KHD - 1080p [FSL Server]"), streams.map { it.name })
        // The first link's details come from the hubdrive title, and the second link's details
        // from the text around it in the div.
        assertEquals(listOf("Fight.Club.2160p.mkv [40 GB]", "1080p HEVC"), listOf(streams[0].details, streams[2].details))
        assertEquals("https://cdn.example/b.mkv", streams[2].url)
    }

    @Test
    fun kmMoviesFollowsMagicLinksToTheirDownloadHosts() = runBlocking {
        fightClub()
        web.on("kmmovies.site/?s=Fight+Club", "<a href=\"/fight-club/\">Fight Club</a>")
        web.on("kmmovies.site/fight-club/", "<a href=\"https://kmmovies.site/magiclink/1\">1080p</a>")
        // The magic link page's download-button anchor leads to the HubCloud page, whose button
        // text FSL ends up in the name.
        web.on("kmmovies.site/magiclink/1", "<a href=\"https://hubcloud.one/drive/k\" class=\"download-button\">HubCloud</a>")
        web.on("hubcloud.one/drive/k", "<a class=\"btn\" href=\"https://cdn.example/k.mkv\">FSL</a>")
        val streams = KMMoviesProvider(web.client).fetchStreams("550", "movie", null, null)
        assertEquals(listOf("KMMovies - 1080p [FSL]"), streams.map { it.name })
        assertEquals("https://cdn.example/k.mkv", streams[0].url)
    }
}
