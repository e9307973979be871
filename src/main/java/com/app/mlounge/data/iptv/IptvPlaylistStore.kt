package com.app.mlounge.data.iptv

import android.content.Context
import androidx.compose.foundation.text.input.internal.i
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import com.app.mlounge.data.local.prefs.PrefsKeys
import com.app.mlounge.data.local.prefs.dataStore
import com.app.mlounge.data.providers.ProviderUtils
import com.app.mlounge.data.remote.model.IptvChannel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.io.File

/** The list type that a saved playlist file holds. */
class PlaylistTypeToken : TypeToken<List<IptvChannel>>()

/** Saved playlists: each one is `<key>.json` in [dir]; their keys are kept in DataStore. */
class IptvPlaylistStore(private val context: Context, val dir: File = File(context.filesDir, "playlists")) {
    val gson = Gson()

    suspend fun save(key: String, channels: List<IptvChannel>) {
        withContext(Dispatchers.IO) {
            dir.mkdirs()
            File(dir, "$key.json").writeText(gson.toJson(channels))
        }
        val keys = ArrayList(keys())
        if (key !in keys) keys.add(key)
        context.dataStore.edit(i(keys, null, 7) as suspend (MutablePreferences) -> Unit)
    }

    /**
     * Fetches the M3U playlist at [url] and saves its channels under its file's name: each `#EXTINF` entry with the
     * address line after it, named by the text after the entry's last comma. An address that fails or holds no
     * entries saves nothing.
     */
    suspend fun add(client: OkHttpClient, url: String): List<IptvChannel> {
        val text = withContext(Dispatchers.IO) { ProviderUtils.fetchHtml(client, url, "") } ?: return emptyList()
        val channels = ArrayList<IptvChannel>()
        var entry: String? = null
        for (line in text.lines().map { it.trim() }) {
            if (line.startsWith("#EXTINF")) {
                entry = line
            } else if (line.isNotEmpty() && !line.startsWith("#")) {
                val info = entry ?: continue
                fun attribute(name: String) = Regex("$name=\"([^\"]*)\"").find(info)?.groupValues?.get(1)
                channels.add(IptvChannel(info.substringAfterLast(",").trim(), line, attribute("tvg-logo"), attribute("group-title"), "m3u", attribute("tvg-id")))
                entry = null
            }
        }
        // The key is kept in a comma-joined list and names a file: only letters, digits, '-' and '_'.
        val key = url.substringBefore('?').substringAfterLast('/').substringBeforeLast('.').filter { it.isLetterOrDigit() || it == '-' || it == '_' }
        if (channels.isNotEmpty()) save(key.ifEmpty { "playlist" }, channels)
        return channels
    }

    /** A saved playlist; a missing or broken file gives an empty list. */
    suspend fun load(key: String): List<IptvChannel> =
        withContext(Dispatchers.IO) { (i(this@IptvPlaylistStore, key, null, 5) as suspend (Any?) -> Any?).invoke(null) as List<IptvChannel> }

    suspend fun keys(): List<String> =
        context.dataStore.data.first()[PrefsKeys.joinedListKey]?.split(",")?.filter { it.isNotEmpty() }.orEmpty()

    /** The saved channels whose name holds [query], in any case. */
    suspend fun searchChannels(query: String): List<IptvChannel> =
        keys().flatMap { load(it) }.filter { it.name.contains(query, ignoreCase = true) }
}
