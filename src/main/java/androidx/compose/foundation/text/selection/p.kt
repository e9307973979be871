/*
 * Puts five suspending jobs behind one function type, picked by e with w as their subject. The
 * jobs create and store a text classification session, trim a disk cache under its lock, gather
 * channels from a remote catalog, scrape genre names from a web page, or return w unchanged. Each
 * branch casts w to the type it needs, so a mismatched pair throws ClassCastException. The
 * receiver argument is never read. The channel branch uses OkHttp's blocking execute, so it holds
 * its thread until each response arrives.
 */
package androidx.compose.foundation.text.selection

import android.view.textclassifier.TextClassificationContext
import android.view.textclassifier.TextClassificationManager
import com.app.mlounge.data.iptv.VavooProvider
import com.app.mlounge.data.remote.model.HiAnimeGenresData
import com.app.mlounge.data.remote.model.HiAnimeResponse
import com.app.mlounge.data.repository.MediaRepository
import com.app.mlounge.util.AppLogger
import okhttp3.RequestBody.Companion.toRequestBody
import okio.buffer
import java.io.IOException

class p(val w: Any, val e: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? {
        when (e) {
            0 -> {
                val owner = w as s
                val context = owner.b
                val type = owner.c_2
                val manager = context.getSystemService(TextClassificationManager::class.java)
                val role = when (type.ordinal) {
                    0 -> "edittext"
                    1 -> "textview"
                    else -> {
                        // An ordinal other than 0 or 1 makes this call and returns null, so no
                        // session is created or stored.
                        androidx.media3.extractor.mp4.k.p()
                        return null
                    }
                }
                androidx.compose.foundation.text.contextmenu.internal.t.D()
                // The context pairs the app's package name with the widget type string, and the
                // new session is stored in owner.f as well as returned.
                val session = manager.createTextClassificationSession(
                    TextClassificationContext.Builder(context.packageName, role).build()
                )
                owner.f = session
                return session
            }
            1 -> {
                val cache = w as coil3.disk.d
                // All the work runs while holding cache.C, so it cannot overlap other code that
                // locks the same object.
                synchronized(cache.C) {
                    if (!cache.H || cache.I) {
                        return Unit
                    }
                    try {
                        cache.a0()
                    } catch (ignored: IOException) {
                        cache.J = true
                    }
                    try {
                        // c0 runs only once E reaches 2000; e.g. E = 1999 skips it and E = 2000
                        // runs it.
                        if (cache.E >= 2000) {
                            cache.c0()
                        }
                    } catch (ignored: IOException) {
                        cache.K = true
                        // After a failed c0, K is set and F becomes a buffered blackhole sink, so
                        // anything later written through F is discarded.
                        cache.F = okio.blackholeSink().buffer()
                    }
                }
                return Unit
            }
            2 -> {
                var groups: List<*> = emptyList<Any?>()
                val provider = w as VavooProvider
                // Without a signature no request is made, and the branch returns the initial empty
                // list.
                val signature = VavooProvider.getAuthSignature(provider)
                if (signature == null) {
                    AppLogger.w("VavooProvider", "Failed to get auth signature")
                } else {
                    val gson = provider.gson
                    try {
                        // The request body is built from fixed values only, with an empty search
                        // string and a null cursor.
                        val body = gson.toJson(
                            mapOf(
                                "language" to "de",
                                "region" to "AT",
                                "catalogId" to "iptv",
                                "id" to "iptv",
                                "adult" to false,
                                "search" to "",
                                "sort" to "name",
                                "filter" to emptyMap<Any?, Any?>(),
                                "cursor" to null,
                                "clientVersion" to "3.0.2"
                            )
                        )
                        val requestBuilder = okhttp3.Request.Builder()
                        requestBuilder.url("https://vavoo.to/mediahubmx-catalog.json")
                        requestBuilder.header("User-Agent", "Mozilla/5.0")
                        requestBuilder.header("Accept", "application/json")
                        requestBuilder.header("Content-Type", "application/json; charset=utf-8")
                        // The same signature is later passed to every per-group channel request.
                        requestBuilder.header("mediahubmx-signature", signature)
                        requestBuilder.method("POST", body.toRequestBody(VavooProvider.JSON_MEDIA_TYPE))
                        // Any exception here or during parsing lands in the catch below, leaving
                        // groups empty so the defaults apply.
                        val response = provider.client.newCall(requestBuilder.build()).execute()
                        // A non-success status skips parsing, so groups stays empty.
                        if (response.isSuccessful) {
                            val responseBody = response.body
                            // A null body gives a null from fromJson, the non-null cast then
                            // throws, and the catch logs it.
                            val root = gson.fromJson(
                                responseBody?.string(),
                                com.google.gson.JsonObject::class.java
                            ) as com.google.gson.JsonObject
                            val features = root.get("features") as com.google.gson.JsonObject?
                            if (features != null) {
                                val filters = features.get("filter") as com.google.gson.JsonArray?
                                if (filters != null) {
                                    // Takes the values of the first filter whose id is "group".
                                    for (item in filters) {
                                        val filter = item.asJsonObject
                                        val id = filter.get("id")
                                        if (id?.asString == "group") {
                                            // A group filter without a values array is skipped,
                                            // and the search goes on to the next filter.
                                            val values = filter.get("values") as com.google.gson.JsonArray? ?: continue
                                            val names = ArrayList<String?>()
                                            for (value in values) {
                                                names.add(value.asString)
                                            }
                                            groups = names
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        response.close()
                    } catch (ex: Exception) {
                        AppLogger.e("VavooProvider", "Error fetching groups: " + ex.message)
                    }
                    // An empty result from any cause falls back to defaultGroups, whether the call
                    // failed, fields were missing or the values array was empty.
                    if (groups.isEmpty()) {
                        AppLogger.w("VavooProvider", "No groups found, using defaults")
                        groups = VavooProvider.defaultGroups
                    }
                    AppLogger.d("VavooProvider", "Fetching channels from " + groups.size + " groups")
                    val channels = ArrayList<Any?>()
                    // Groups are fetched one after another; a failing group is logged and skipped,
                    // so the result holds channels only from the groups that succeeded.
                    for (group in groups as List<String>) {
                        try {
                            channels.addAll(VavooProvider.fetchGroupChannels(provider, group, signature))
                        } catch (ex: Exception) {
                            AppLogger.e("VavooProvider", "Error fetching group " + group + ": " + ex.message)
                        }
                    }
                    AppLogger.d("VavooProvider", "Total channels fetched: " + channels.size)
                    // The variable is reused so the branch returns the collected channels rather
                    // than the group names.
                    groups = channels
                }
                return groups
            }
            3 -> {
                // Selects the list items of the sidebar genre block on the fetched page; each
                // item's text is trimmed before it is stored.
                val items = (w as MediaRepository).animeScraper.fetchDocument("https://aniwatchtv.to/home")
                    .select("#main-sidebar .block_area.block_area_sidebar.block_area-genres .sb-genre-list li")
                val genres = ArrayList<String>()
                for (item in items) {
                    genres.add(item.text().trim())
                }
                // The status is always 200 and the count equals the list size; e.g. 40 items give
                // a count of 40, and no matches give an empty list with count 0.
                return HiAnimeResponse(200, HiAnimeGenresData(genres.size, genres))
            }
            else -> return w as com.google.firebase.sessions.settings.h
        }
    }
}
