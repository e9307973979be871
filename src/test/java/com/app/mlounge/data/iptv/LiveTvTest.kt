/*
 * Checks the live-TV layer under Robolectric against FakeWeb, which answers requests by address
 * and records each request it gets so tests can assert on headers and bodies. The Vavoo tests
 * share three mutable answers: ping, groups and resolved. serveVavoo installs lambdas that read
 * these fields when a request arrives, so a test can reassign one after serving and the next
 * request sees the new value. The playlist tests write files into a temporary folder and keys into
 * the app's DataStore. The DLHD test encrypts a real segment, so the extractor's probe has
 * something to decrypt and log.
 */
package com.app.mlounge.data.iptv

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.app.mlounge.FakeWeb
import com.app.mlounge.data.local.prefs.dataStore
import com.app.mlounge.data.remote.api.NtvApi
import com.app.mlounge.data.remote.model.IptvChannel
import com.app.mlounge.data.remote.ntv.NtvExtractorState
import com.app.mlounge.data.remote.ntv.NtvStreamRequest
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Live TV: Vavoo's channels and resolving, saved playlists, NTV's list and the DLHD probe. */
@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    /**
     * One fake server per test instance; vavoo is declared below it because Kotlin initialises
     * properties in declaration order and the provider needs web.client.
     */
    private val web = FakeWeb()

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun close() = web.close()

    private val vavoo = VavooProvider(web.client)

    // FakeWeb keeps the first answer given for an address: a test that changes its answer changes these.
    private var ping = MockResponse().setBody("""{"addonSig":"SIG"}""")
    /**
     * The group list is served only for catalogue requests whose filter has no group; "{}" holds
     * no groups until a test sets it.
     */
    private var groups = "{}"
    /**
     * A bare MockResponse is status 200 with an empty body; the resolve tests replace it before
     * each call.
     */
    private var resolved = MockResponse()

    /** Signs in, and answers the catalogue: [groups] for the group list, else one page per group from [pages]. */
    private fun serveVavoo(pages: (group: String, cursor: String?) -> String = { _, _ -> "{}" }) {
        web.on("www.vavoo.tv/api/app/ping") { ping }
        web.on("vavoo.to/mediahubmx-resolve.json") { resolved }
        web.on("vavoo.to/mediahubmx-catalog.json") { request ->
            val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
            val group = body.getAsJsonObject("filter").get("group")?.asString
            // A JSON null cursor counts as no cursor, so a group's first page always reaches pages
            // as (group, null).
            val cursor = body.get("cursor")?.takeIf { !it.isJsonNull }?.asString
            MockResponse().setBody(if (group == null) groups else pages(group, cursor))
        }
    }

    @Test
    fun channelsComeFromEachGroupPageByPage() = runBlocking {
        // Only the filter whose id is group supplies names, so the provider should ask for News
        // and then Sport and ignore sort.
        groups = """{"features":{"filter":[{"id":"sort"},{"id":"group","values":["News","Sport"]}]}}"""
        serveVavoo { group, cursor ->
            when {
                // The first News page hands back nextCursor p2, which makes the provider ask
                // again; the second page has no nextCursor, which ends News, and its item without
                // a url is dropped.
                group == "News" && cursor == null -> """{"items":[{"name":"N1","url":"https://v/1","logo":"https://l/1"}],"nextCursor":"p2"}"""
                group == "News" -> """{"items":[{"name":"N2","url":"https://v/2"},{"name":"no url"}]}"""
                else -> """{"items":[{"name":"S1","url":"https://v/3","group":"Sport HD","id":"s1"}]}"""
            }
        }

        val channels = vavoo.getChannels()

        // An item's own group (Sport HD) wins over the group it was listed under, and id is filled
        // only where the item has one.
        assertEquals(
            listOf(
                IptvChannel("N1", "https://v/1", "https://l/1", "News", "vavoo"),
                IptvChannel("N2", "https://v/2", null, "News", "vavoo"),
                IptvChannel("S1", "https://v/3", null, "Sport HD", "vavoo", "s1")
            ),
            channels
        )
        // Every catalogue request, first pages and cursor pages alike, must carry the addonSig
        // from the ping as its signature header.
        assertTrue(web.asked("vavoo.to/mediahubmx-catalog.json").all { it.getHeader("mediahubmx-signature") == "SIG" })
    }

    @Test
    fun catalogueWithoutGroupsOrFailingFallsBackToDefaultGroups() = runBlocking {
        serveVavoo { group, _ -> """{"items":[{"name":"$group TV","url":"https://v/$group"}]}""" }
        // Three failing group lists: no features, a group filter without values, and a body that
        // is not JSON; each must fall back to the defaults.
        for (answer in listOf("{}", """{"features":{"filter":[{"id":"group"}]}}""", "not json")) {
            groups = answer
            // distinct keeps first-seen order, so this also checks that the groups are fetched in
            // the order of defaultGroups.
            assertEquals(VavooProvider.defaultGroups, vavoo.getChannels().map { it.group }.distinct())
        }
    }

    @Test
    fun withoutSignatureThereAreNoChannelsAndNothingResolves() = runBlocking {
        serveVavoo()
        // Reassigned after serving: the ping lambda now returns an answer without addonSig.
        ping = MockResponse().setBody("""{"other":1}""")
        assertTrue(vavoo.getChannels().isEmpty())
        // A failing ping also stops resolve; the check below shows that no vavoo.to address was
        // asked at all.
        ping = MockResponse().setResponseCode(500)
        assertNull(vavoo.resolve("https://vavoo.to/play/1"))
        assertTrue(web.asked("vavoo.to/").isEmpty())
    }

    @Test
    fun resolveTakesTheAnswersHeadersOrTheDefaults() = runBlocking {
        serveVavoo()
        // For an array answer, the first entry's url and headers become the ResolvedStream.
        resolved = MockResponse().setBody("""[{"url":"https://cdn/a.m3u8","headers":{"Referer":"https://r/"}}]""")
        assertEquals(ResolvedStream("https://cdn/a.m3u8", mapOf("Referer" to "https://r/")), vavoo.resolve("https://vavoo.to/play/1"))
        val asked = web.asked("vavoo.to/mediahubmx-resolve.json").single()
        assertEquals("SIG", asked.getHeader("mediahubmx-signature"))
        // The resolve request sends the channel URL as url in its JSON body.
        assertEquals("https://vavoo.to/play/1", JsonParser.parseString(asked.body.readUtf8()).asJsonObject.get("url").asString)

        // A bare object without headers still resolves, and Referer defaults to the vavoo.to root.
        resolved = MockResponse().setBody("""{"url":"https://cdn/b.m3u8"}""")
        val plain = vavoo.resolve("https://vavoo.to/play/2")!!
        assertEquals("https://cdn/b.m3u8", plain.url)
        assertEquals("https://vavoo.to/", plain.headers["Referer"])

        // An empty array and an error status both give null instead of throwing.
        resolved = MockResponse().setBody("[]")
        assertNull(vavoo.resolve("https://vavoo.to/play/3"))
        resolved = MockResponse().setResponseCode(503)
        assertNull(vavoo.resolve("https://vavoo.to/play/4"))
    }

    @Test
    fun playlistIsSavedLoadedAndSearched() = runBlocking {
        // The keys live in the app's DataStore, which other tests write too.
        ApplicationProvider.getApplicationContext<Context>().dataStore.edit { it.clear() }
        // The temporary folder is where the store keeps its playlist files.
        val store = IptvPlaylistStore(ApplicationProvider.getApplicationContext(), folder.root)
        val first = listOf(IptvChannel("Sky News", "https://a/1", group = "News"), IptvChannel("Arte", "https://a/2"))
        store.save("first", first)
        store.save("second", listOf(IptvChannel("BBC NEWS", "https://b/1")))
        // Saving first a second time must not duplicate its key; keys() still lists two, in the
        // order they were first saved.
        store.save("first", first)

        assertEquals(first, store.load("first"))
        assertEquals(listOf("first", "second"), store.keys())
        // The search runs over every saved playlist and ignores case: "news" finds Sky News and
        // BBC NEWS but not Arte.
        assertEquals(listOf("Sky News", "BBC NEWS"), store.searchChannels("news").map { it.name })
    }

    @Test
    fun missingOrBrokenPlaylistFileGivesEmptyList() = runBlocking {
        val store = IptvPlaylistStore(ApplicationProvider.getApplicationContext(), folder.root)
        // A JSON array cut off mid-string stands in for a corrupt file; load must give an empty
        // list for it and for a key with no file.
        File(folder.root, "broken.json").writeText("""[{"name":"cut""")
        assertTrue(store.load("broken").isEmpty())
        assertTrue(store.load("missing").isEmpty())
    }

    @Test
    fun ntvListsItsChannels() = runBlocking {
        web.on("ntv.cx/api/channels.json", """{"channels":[{"channelName":"One","channelCode":"c1","server":"s1","channelId":"7"}]}""")
        // The double bang asserts that the channels list was parsed and not left null.
        val channel = NtvApi.create(web.client).getChannels().channels!!.single()
        assertEquals(listOf("One", "c1", "s1", "7"), listOf(channel.channelName, channel.channelCode, channel.server, channel.channelId))
    }

    @Test
    fun dlhdProbeDecryptsTheFirstSegment() = runBlocking {
        val key = ByteArray(16) { it.toByte() }
        // The IV is later written into the playlist as hex, so the extractor must parse it from
        // there and not fall back to a default IV.
        val iv = ByteArray(16) { (0xA0 + it).toByte() }
        // Thirty-two bytes is exactly two AES blocks, which lets NoPadding encrypt without
        // padding; the first byte 0x47 is what the log checks as first=47 and TS_SYNC=true.
        val plain = ByteArray(32).also { it[0] = 0x47 }
        val segment = Cipher.getInstance("AES/CBC/NoPadding")
            .apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }.doFinal(plain)
        // Two lowercase hex digits per byte give the 32-character value after 0x in the EXT-X-KEY
        // line.
        val ivHex = iv.joinToString("") { "%02x".format(it) }
        // The key URI is relative, so the extractor must resolve it against the playlist's host
        // s1.dlhd.click.
        web.on("s1.dlhd.click/c1/mono.m3u8", "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"/key/1\",IV=0x$ivHex\n#EXTINF:4,\nhttps://seg.example/1.ts\n")
        web.on("s1.dlhd.click/key/1") { MockResponse().setBody(Buffer().write(key)) }
        web.on("seg.example/1.ts") { MockResponse().setBody(Buffer().write(segment)) }

        val extractor = NtvExtractorState(web.client)
        // The bar-separated parts of the address are name, code, server and id; server and code
        // build the playlist URL, and the Referer origin is fixed.
        val request = extractor.requestFor("ntv://One|c1|s1|7")
        assertEquals(NtvStreamRequest("https://s1.dlhd.click/c1/mono.m3u8", "https://dlhd.click"), request)
        extractor.probe(request)

        // The key request must carry the origin with a trailing slash as its Referer.
        assertEquals("https://dlhd.click/", web.asked("s1.dlhd.click/key/1").single().getHeader("Referer"))
        // The probe reports through android.util.Log, which Robolectric's ShadowLog captures by
        // tag.
        val logs = ShadowLog.getLogsForTag("NtvStreamExtractor").map { it.msg }
        assertTrue(logs.toString(), logs.any { it.startsWith("DLHD decrypt: 32B first=47 ") && it.endsWith("TS_SYNC=true") })
    }
}
