/*
 * Fetches live TV channels from Vavoo's service. getAuthSignature posts an app ping and reads back
 * a signature. fetchGroupChannels sends that signature with each catalogue request and pages
 * through one group. parseHeaders reads the headers carried by a resolver answer. getChannels and
 * resolve move their work to the IO dispatcher because every request here is a blocking OkHttp
 * execute.
 */
package com.app.mlounge.data.iptv

import androidx.compose.foundation.text.input.internal.i
import androidx.compose.foundation.text.selection.p
import com.app.mlounge.data.remote.model.IptvChannel
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.app.mlounge.util.AppLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** A channel's stream as Vavoo resolves it, with the headers that playing it needs. */
data class ResolvedStream(val url: String, val headers: Map<String, String>)

/** Vavoo's live TV: a signature, the catalogue's groups and channels, resolving a channel. */
class VavooProvider(val client: OkHttpClient) {
    /**
     * One Gson instance is used by the companion's functions both to build request bodies and to
     * parse responses.
     */
    val gson = Gson()

    /**
     * Moves to the IO dispatcher so the blocking requests never run on the caller's thread.
     */
    suspend fun getChannels(): List<IptvChannel> =
        withContext(Dispatchers.IO) { p(this@VavooProvider, 2).invoke(null) as List<IptvChannel> }

    suspend fun resolve(url: String): ResolvedStream? =
        withContext(Dispatchers.IO) { (i(this@VavooProvider, url, null, 6) as suspend (Any?) -> Any?).invoke(null) as ResolvedStream? }

    companion object {
        /**
         * Every POST body built here is JSON sent with this type.
         */
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        /** The groups asked for when the catalogue names none. */
        val defaultGroups = listOf("Germany", "Austria", "Switzerland", "United Kingdom", "Italy", "France")

        /**
         * Sent on both the ping request and the catalogue requests.
         */
        private const val USER_AGENT = "MediaHubMX/2"

        /** Signs in: the signature endpoint answers the signature that the catalogue and resolver take. */
        fun getAuthSignature(provider: VavooProvider): String? = try {
            val body = provider.gson.toJson(
                mapOf(
                    "reason" to "app-focus",
                    "locale" to "de",
                    "theme" to "dark",
                    "app" to mapOf("platform" to "android", "version" to "3.0.2")
                )
            )
            val request = Request.Builder()
                .url("https://www.vavoo.tv/api/app/ping")
                .header("User-Agent", USER_AGENT)
                .post(body.toRequestBody(JSON_MEDIA_TYPE))
                .build()
            // A non-success status gives null, and so does an answer with no addonSig or a JSON
            // null there; a body that is not JSON throws and is caught below.
            provider.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                provider.gson.fromJson(response.body?.string(), JsonObject::class.java)?.get("addonSig")?.takeIf { !it.isJsonNull }?.asString
            }
        } catch (e: Exception) {
            // Every failure, whether network or parsing, is logged and turned into null, so
            // callers only need to test for null.
            AppLogger.e("VavooProvider", "Signature failed: " + e.message)
            null
        }

        /** The channels of one group, page by page while the catalogue gives a next cursor. */
        fun fetchGroupChannels(provider: VavooProvider, group: String, signature: String): List<IptvChannel> {
            val channels = ArrayList<IptvChannel>()
            // A null cursor asks for the first page; every later request carries the cursor that
            // the previous page returned.
            var cursor: Any? = null
            do {
                val body = provider.gson.toJson(
                    mapOf(
                        "language" to "de", "region" to "AT", "catalogId" to "iptv", "id" to "iptv", "adult" to false,
                        "search" to "", "sort" to "name", "filter" to mapOf("group" to group), "cursor" to cursor, "clientVersion" to "3.0.2"
                    )
                )
                val request = Request.Builder()
                    .url("https://vavoo.to/mediahubmx-catalog.json")
                    .header("User-Agent", USER_AGENT)
                    .header("mediahubmx-signature", signature)
                    .post(body.toRequestBody(JSON_MEDIA_TYPE))
                    .build()
                // A failed page returns the channels gathered so far, so an error on page three
                // keeps pages one and two; a body that parses to null ends the loop the same way.
                val page = provider.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return channels
                    provider.gson.fromJson(response.body?.string(), JsonObject::class.java)
                } ?: break
                // An item without a url is skipped; a missing name falls back to the url, and a
                // missing group falls back to the group that was asked for.
                page.getAsJsonArray("items")?.forEach { element ->
                    val item = element.asJsonObject
                    val url = item.get("url")?.asString ?: return@forEach
                    channels.add(
                        IptvChannel(
                            name = item.get("name")?.asString ?: url,
                            url = url,
                            logo = item.get("logo")?.takeIf { !it.isJsonNull }?.asString,
                            group = item.get("group")?.takeIf { !it.isJsonNull }?.asString ?: group,
                            provider = "vavoo",
                            tvgId = item.get("id")?.takeIf { !it.isJsonNull }?.asString
                        )
                    )
                }
                // A missing or null nextCursor ends the loop; pages that answer cursors a, then b,
                // then none make three requests in all.
                cursor = page.get("nextCursor")?.takeIf { !it.isJsonNull }?.asString
            } while (cursor != null)
            return channels
        }

        /** The headers that the resolver's answer asks the player to send, or null when it names none. */
        fun parseHeaders(provider: VavooProvider, json: JsonObject): Map<String, String>? =
            (json.get("headers") as? JsonObject)?.entrySet()?.associate { it.key to it.value.asString }
    }
}
