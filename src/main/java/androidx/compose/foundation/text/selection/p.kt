package androidx.compose.foundation.text.selection

import android.view.textclassifier.TextClassificationManager
import com.app.mlounge.data.iptv.VavooProvider
import com.app.mlounge.data.remote.model.HiAnimeGenresData
import com.app.mlounge.data.remote.model.HiAnimeResponse
import com.app.mlounge.data.repository.MediaRepository
import com.app.mlounge.util.AppLogger
import java.io.IOException

class p(val w: Any, val e: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? {
        when (e) {
            0 -> {
                val owner = w as s
                val context = owner.b
                val type = owner.c_2
                val manager = context.getSystemService(TextClassificationManager::class.java)
                // Only ordinals 0 and 1 map to a role; any other type returns null and no session
                // is created.
                val role = when (type.ordinal) {
                    0 -> "edittext"
                    1 -> "textview"
                    else -> {
                        androidx.media3.extractor.mp4.k.p()
                        return null
                    }
                }
                androidx.compose.foundation.text.contextmenu.internal.t.D()
                val session = manager.createTextClassificationSession(
                    androidx.compose.foundation.text.contextmenu.internal.t.j(context.packageName, role).build()
                )
                // The session is kept on the owner as well as returned.
                owner.f = session
                return session
            }
            1 -> {
                val cache = w as coil3.disk.d
                // Every check and field write below runs under the lock on C.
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
                        // c0 runs only once E reaches 2000.
                        if (cache.E >= 2000) {
                            cache.c0()
                        }
                    } catch (ignored: IOException) {
                        cache.K = true
                        // On failure K is set and F is replaced with a new value.
                        cache.F = okio.z(okio.d())
                    }
                }
                return Unit
            }
            2 -> {
                var groups: List<*> = emptyList<Any?>()
                val provider = w as VavooProvider
                val signature = VavooProvider.getAuthSignature(provider)
                // Without a signature no request is sent and the empty list is returned.
                if (signature == null) {
                    AppLogger.warn("VavooProvider", "Failed to get auth signature")
                } else {
                    val gson = provider.gson
                    try {
                        val body = gson.e(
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
                        val request = androidx.compose.runtime.internal.c(12)
                        request.L("https://vavoo.to/mediahubmx-catalog.json")
                        request.C("User-Agent", "Mozilla/5.0")
                        request.C("Accept", "application/json")
                        request.C("Content-Type", "application/json; charset=utf-8")
                        request.C("mediahubmx-signature", signature)
                        request.E("POST", coil3.svg.internal.b.f(body, VavooProvider.jsonMediaType))
                        val response = okhttp3.internal.connection.m(provider.client, okhttp3.z(request), false).e()
                        // A failed response leaves groups empty, which falls back to the defaults
                        // below.
                        if (response.L) {
                            val responseBody = response.B
                            val root = gson.b(
                                responseBody?.E(),
                                com.google.gson.reflect.a<com.google.gson.j>(com.google.gson.j::class.java)
                            ) as com.google.gson.j
                            val features = root.e.get("features") as com.google.gson.j?
                            if (features != null) {
                                val filters = features.e.get("filter") as com.google.gson.f?
                                if (filters != null) {
                                    // Takes the values of the first filter whose id is "group".
                                    for (item in filters.e) {
                                        val filter = (item as com.google.gson.g).g()
                                        val id = filter.i("id")
                                        if (id?.h() == "group") {
                                            // A group filter without values is skipped and the
                                            // search goes on.
                                            val values = filter.e.get("values") as com.google.gson.f? ?: continue
                                            val names = ArrayList<String?>()
                                            for (value in values.e) {
                                                names.add((value as com.google.gson.g).h())
                                            }
                                            groups = names
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        AppLogger.error("VavooProvider", "Error fetching groups: " + ex.message)
                    }
                    if (groups.isEmpty()) {
                        AppLogger.warn("VavooProvider", "No groups found, using defaults")
                        groups = VavooProvider.defaultGroups
                    }
                    AppLogger.debug("VavooProvider", "Fetching channels from " + groups.size + " groups")
                    val channels = ArrayList<Any?>()
                    for (group in groups as List<String>) {
                        // Each group is fetched on its own, so a failing group drops only its own
                        // channels.
                        try {
                            channels.addAll(VavooProvider.fetchGroupChannels(provider, group, signature))
                        } catch (ex: Exception) {
                            AppLogger.error("VavooProvider", "Error fetching group " + group + ": " + ex.message)
                        }
                    }
                    AppLogger.debug("VavooProvider", "Total channels fetched: " + channels.size)
                    // groups is reused to hold the channel list that is returned.
                    groups = channels
                }
                return groups
            }
            3 -> {
                val items = (w as MediaRepository).scraper.fetchDocument("https://aniwatchtv.to/home")
                    .T("#main-sidebar .block_area.block_area_sidebar.block_area-genres .sb-genre-list li")
                val genres = ArrayList<String>()
                for (item in items) {
                    // Item text is trimmed, and the count in the response equals the number of
                    // names.
                    genres.add((item as org.jsoup.nodes.j).V().trim())
                }
                // The 200 status is fixed here and is not read from any HTTP reply.
                return HiAnimeResponse(200, HiAnimeGenresData(genres.size, genres))
            }
            else -> return w as com.google.firebase.sessions.settings.h
        }
    }
}
