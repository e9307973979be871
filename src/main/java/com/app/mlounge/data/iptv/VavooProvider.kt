package com.app.mlounge.data.iptv

import androidx.compose.foundation.text.input.internal.i
import androidx.compose.foundation.text.selection.p
import com.app.mlounge.data.remote.model.IptvChannel
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/** A channel's stream as Vavoo resolves it, with the headers that playing it needs. */
data class ResolvedStream(val url: String, val headers: Map<String, String>)

/** Vavoo's live TV: a signature, the catalogue's groups and channels (p.kt 2), resolving a channel (i.kt 6). */
class VavooProvider(val client: OkHttpClient) {
    val httpClient get() = client
    val gson = Gson()

    suspend fun getChannels(): List<IptvChannel> =
        withContext(Dispatchers.IO) { p(this@VavooProvider, 2).invoke(null) as List<IptvChannel> }

    suspend fun resolve(url: String): ResolvedStream? =
        withContext(Dispatchers.IO) { (i(this@VavooProvider, url, null, 6) as suspend (Any?) -> Any?).invoke(null) as ResolvedStream? }

    companion object {
        val jsonMediaType = "application/json; charset=utf-8".toMediaType()
        val JSON_MEDIA_TYPE get() = jsonMediaType

        /** The groups asked for when the catalogue names none. */
        val defaultGroups = listOf("Germany", "Austria", "Switzerland", "United Kingdom", "Italy", "France")

        fun getAuthSignature(provider: VavooProvider): String? {
            throw NotImplementedError("Vavoo signature: issue 8")
        }

        fun fetchSignature(provider: VavooProvider) = getAuthSignature(provider)

        fun fetchGroupChannels(provider: VavooProvider, group: String, signature: String): List<IptvChannel> {
            throw NotImplementedError("Vavoo group channels: issue 8")
        }

        fun parseHeaders(provider: VavooProvider, json: JsonObject): Map<String, String>? {
            throw NotImplementedError("Vavoo headers: issue 8")
        }
    }
}
