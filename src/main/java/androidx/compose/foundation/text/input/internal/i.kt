@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package androidx.compose.foundation.text.input.internal

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import androidx.media3.extractor.ts.TsExtractor
import okhttp3.RequestBody.Companion.toRequestBody
import com.app.mlounge.data.iptv.IptvPlaylistStore
import com.app.mlounge.data.iptv.PlaylistTypeToken
import com.app.mlounge.data.iptv.ResolvedStream
import com.app.mlounge.data.iptv.VavooProvider
import com.app.mlounge.data.local.prefs.PrefsKeys
import com.app.mlounge.data.providers.FourKHDHubProvider
import com.app.mlounge.data.providers.KMMoviesProvider
import com.app.mlounge.data.providers.ProviderSource
import com.app.mlounge.data.providers.ProviderUtils
import com.app.mlounge.data.providers.ResolveRequest
import com.app.mlounge.data.remote.model.ChqStream
import com.app.mlounge.data.remote.ntv.NtvExtractorState
import com.app.mlounge.data.remote.ntv.NtvStreamRequest
import com.app.mlounge.ui.screens.player.PlayerSubtitleSource
import com.app.mlounge.ui.screens.settings.StorageUtils
import com.app.mlounge.ui.viewmodel.ExtractorViewModel
import com.app.mlounge.ui.viewmodel.MediaState
import com.app.mlounge.ui.viewmodel.StreamLoadTask
import com.app.mlounge.ui.viewmodel.StreamSourceViewModel
import com.app.mlounge.util.AppLogger
import com.appsalt.internal.z2
import java.io.File
import java.net.URL
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Several independent coroutine blocks sharing one class; [caseIndex] selects the block,
 * [receiver] and [argument] hold its captured values.
 */
class i(
    var receiver: Any?,
    val argument: Any?,
    completion: Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambda(2, completion), Function2<Any?, Continuation<Any?>, Any?> {

    constructor(argument: Any?, completion: Continuation<Any?>?, caseIndex: Int) :
        this(null, argument, completion, caseIndex)

    private fun probeDlhdStream(result: Result<Any?>): Any? {
        result.getOrThrow()
        val extractor = receiver as NtvExtractorState
        val ntvStreamRequest = argument as NtvStreamRequest

        val m3u8Url = ntvStreamRequest.url
        val streamOrigin = ntvStreamRequest.origin
        val client = extractor.httpClient
        try {
            val manifestBuilder = okhttp3.Request.Builder()
            manifestBuilder.url(m3u8Url)
            manifestBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/147.0.0.0 Safari/537.36")
            manifestBuilder.header("Origin", streamOrigin)
            manifestBuilder.header("Referer", streamOrigin + "/")
            val response = client.newCall(manifestBuilder.build()).execute()
            val manifest = response.use { it.body?.string() } ?: return Unit
            AppLogger.d("NtvStreamExtractor", "DLHD manifest: " + manifest.take(300))

            val keyUri = Regex("URI=\"([^\"]+)\"").find(manifest)?.groupValues?.getOrNull(1) ?: return Unit
            val ivHex = Regex("IV=0x([0-9a-fA-F]+)").find(manifest)?.groupValues?.getOrNull(1) ?: return Unit
            val firstSegmentUrl = manifest.lines().firstOrNull { line -> line.startsWith("https://") } ?: return Unit
            val segmentUrl = firstSegmentUrl.trim()
            val keyFullUrl = if (!keyUri.startsWith("http")) "https://" + URL(m3u8Url).host + keyUri else keyUri

            val keyBuilder = okhttp3.Request.Builder()
            keyBuilder.url(keyFullUrl)
            keyBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/147.0.0.0 Safari/537.36")
            keyBuilder.header("Origin", streamOrigin)
            keyBuilder.header("Referer", streamOrigin + "/")
            val keyResp = client.newCall(keyBuilder.build()).execute()
            val keyBytes = keyResp.use { it.body?.bytes() }
            if (keyBytes == null || keyBytes.size != 16) {
                return Unit
            }
            val keyHex = keyBytes.joinToString(" ") { b -> String.format("%02x", b.toInt() and 255) }
            AppLogger.d("NtvStreamExtractor", "DLHD key: " + keyHex)

            val segBuilder = okhttp3.Request.Builder()
            segBuilder.url(segmentUrl)
            segBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/147.0.0.0 Safari/537.36")
            val segResp = client.newCall(segBuilder.build()).execute()
            val segBytes = segResp.use { it.body?.bytes() }
            if (segBytes != null && segBytes.size > 16) {
                val ivBytes = ByteArray(16)
                for (j in 0 until 16) {
                    val offset = j * 2
                    ivBytes[j] = ivHex.substring(offset, offset + 2).toInt(16).toByte()
                }
                val aes = Cipher.getInstance("AES/CBC/NoPadding")
                aes.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(ivBytes))
                val decrypted = aes.doFinal(segBytes)
                val decryptedHex = decrypted.asList().joinToString(" ") { b -> String.format("%02x", b.toInt() and 255) }
                AppLogger.d("NtvStreamExtractor", "DLHD decrypt: " + decrypted.size + "B first=" + decryptedHex + " TS_SYNC=" + (decrypted[0].toInt() == TsExtractor.TS_SYNC_BYTE))
            }
        } catch (e: Exception) {
            AppLogger.e("NtvStreamExtractor", "DLHD key test error: " + e.message)
        }
        return Unit
    }

    private fun loadDirectoryList(result: Result<Any?>): Any? {
        var directories: List<File> = emptyList()
        result.getOrThrow()
        val target = argument as androidx.compose.runtime.MutableState<Any?>
        try {
            val parent = (receiver as androidx.compose.runtime.MutableState<*>).value as File
            val children = parent.listFiles()
            if (children != null) {
                val subdirectories = ArrayList<File>()
                for (child in children) {
                    if (child.isDirectory && !child.isHidden) {
                        subdirectories.add(child)
                    }
                }
                directories = subdirectories.sortedBy { it.name }
            }
        } catch (e: Exception) {
        }
        target.value = directories
        return Unit
    }

    private fun fetchContentSize(result: Result<Any?>): Any? {
        result.getOrThrow()
        val mediaState = receiver as MediaState
        val chqStream = argument as ChqStream
        val streamUrl = chqStream.url
        val headers: Map<String, String>? = chqStream.headers
        val sizeBytes: Long? = try {
            val requestBuilder = okhttp3.Request.Builder()
            requestBuilder.url(streamUrl)
            requestBuilder.method("HEAD", null)
            if (headers != null) {
                for ((key, value) in headers) {
                    requestBuilder.addHeader(key, value)
                }
            }
            val response = mediaState.httpClient.newCall(requestBuilder.build()).execute()
            response.use {
                if (it.isSuccessful) {
                    it.header("Content-Length")?.toLongOrNull()?.takeIf { length -> length > 0L }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            null
        }
        if (sizeBytes == null) {
            return null
        }
        return Pair(
            chqStream.url,
            if (sizeBytes >= 1073741824L) String.format(Locale.US, "%.1f GB", sizeBytes / 1.073741824E9)
            else if (sizeBytes >= 1048576L) String.format(Locale.US, "%.0f MB", sizeBytes / 1048576.0)
            else if (sizeBytes >= 1024L) String.format(Locale.US, "%.0f KB", sizeBytes / 1024.0)
            else sizeBytes.toString() + " B"
        )
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (this.caseIndex) {
            0 -> i(value, this.argument, continuation, 0)
            1 -> i(value, this.argument, continuation, 1)
            2 -> i(value, this.argument, continuation, 2)
            3 -> i(value, this.argument, continuation, 3)
            4 -> i(value, this.argument, continuation, 4)
            5 -> i(receiver, this.argument, continuation, 5)
            6 -> i(receiver, this.argument, continuation, 6)
            7 -> i(value, this.argument, continuation, 7)
            8 -> i(receiver, this.argument, continuation, 8)
            9 -> i(receiver, this.argument, continuation, 9)
            10 -> i(receiver, this.argument, continuation, 10)
            11 -> i(receiver, this.argument, continuation, 11)
            12 -> i(receiver, this.argument, continuation, 12)
            13 -> i(receiver, this.argument, continuation, 13)
            14 -> i(receiver, this.argument, continuation, 14)
            15 -> i(receiver, this.argument, continuation, 15)
            16 -> i(receiver, this.argument, continuation, 16)
            17 -> i(receiver, this.argument, continuation, 17)
            18 -> i(receiver, this.argument, continuation, 18)
            else -> i(receiver, this.argument, continuation, 19)
        } as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? {
        val outcome = (create(p1, p2) as i).invokeSuspend(Result.success(Unit))
        if (this.caseIndex == 4) {
            throw NullPointerException()
        }
        return outcome
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (this.caseIndex) {
            0 -> {
                result.getOrThrow()
                val coroutineScope = this.receiver as CoroutineScope
                val mutex = this.argument as j
                val previous = mutex.b.getAndSet(null) as Job?
                val current = mutex.b
                val job = coroutineScope.launch(
                    block = androidx.activity.compose.p(previous, mutex, null, 10) as suspend CoroutineScope.() -> Unit
                )
                var acquired = true
                while (!current.compareAndSet(null, job)) {
                    if (current.get() != null) {
                        acquired = false
                        break
                    }
                }
                acquired
            }
            1 -> {
                result.getOrThrow()
                val state = this.receiver as androidx.datastore.core.State<*>
                state is androidx.datastore.core.Data<*> && state.version <= (this.argument as androidx.datastore.core.Data<*>).version
            }
            2 -> {
                result.getOrThrow()
                val keys = (this.receiver as androidx.datastore.preferences.core.Preferences).asMap().keys
                val storeKeys = keys.map { it.name }
                val keysToMigrate = this.argument as Set<*>
                // The shared "all keys" set always counts as changed
                if (keysToMigrate !== androidx.datastore.preferences.MIGRATE_ALL_KEYS) {
                    keysToMigrate.any { !storeKeys.contains(it as String) }
                } else {
                    true
                }
            }
            3 -> {
                result.getOrThrow()
                val coroutineScope = this.receiver as CoroutineScope
                val observer = this.argument as androidx.lifecycle.LifecycleCoroutineScopeImpl
                val lifecycle = observer.lifecycle
                if (lifecycle.currentState.compareTo(androidx.lifecycle.Lifecycle.State.INITIALIZED) >= 0) {
                    lifecycle.addObserver(observer)
                } else {
                    coroutineScope.coroutineContext.cancel()
                }
                Unit
            }
            4 -> {
                result.getOrThrow()
                this.receiver as CoroutineScope
                throw NullPointerException()
            }
            5 -> {
                result.getOrThrow()
                val iptvPlaylistStore = this.receiver as IptvPlaylistStore
                val key = this.argument as String
                val playlistFile = File(iptvPlaylistStore.dir, "$key.json")
                if (playlistFile.exists()) {
                    try {
                        val resultType = PlaylistTypeToken().type
                        val gson = iptvPlaylistStore.gson
                        val json = playlistFile.readText()
                        val channels = gson.fromJson<List<Any?>>(json, resultType)
                        return channels ?: emptyList<Any?>()
                    } catch (e: Exception) {
                        AppLogger.e("PlaylistManager", "Failed to load " + key + " from disk: " + e.message)
                    }
                }
                emptyList<Any?>()
            }
            6 -> {
                val vavooProvider = this.receiver as VavooProvider
                val gson = vavooProvider.gson
                result.getOrThrow()
                try {
                    val signature = VavooProvider.getAuthSignature(vavooProvider)
                    if (signature == null) {
                        AppLogger.w("VavooProvider", "Failed to get signature for resolve")
                        return null
                    }
                    val streamUrl = this.argument as String
                    val requestBody = mapOf(
                        Pair("language", "de"),
                        Pair("region", "AT"),
                        Pair("url", streamUrl),
                        Pair("clientVersion", "3.0.2")
                    )
                    val json = gson.toJson(requestBody)
                    val requestBuilder = okhttp3.Request.Builder()
                    requestBuilder.url("https://vavoo.to/mediahubmx-resolve.json")
                    requestBuilder.header("User-Agent", "MediaHubMX/2")
                    requestBuilder.header("Accept", "application/json")
                    requestBuilder.header("Content-Type", "application/json; charset=utf-8")
                    requestBuilder.header("mediahubmx-signature", signature)
                    requestBuilder.method("POST", json.toRequestBody(VavooProvider.JSON_MEDIA_TYPE))
                    val response = vavooProvider.client.newCall(requestBuilder.build()).execute()
                    if (!response.isSuccessful) {
                        AppLogger.w("VavooProvider", "Resolve HTTP " + response.code)
                        response.close()
                    } else {
                        val body = response.body?.string()
                        if (body != null) {
                            val trimmed = body.trim()
                            var urlText: String? = null
                            var headersMap: Map<String, String>? = null
                            if (trimmed.startsWith("[")) {
                                val jsonArr = gson.fromJson(
                                    trimmed,
                                    Array<com.google.gson.JsonObject>::class.java
                                )
                                if (jsonArr.size != 0) {
                                    urlText = jsonArr[0].get("url")?.asString
                                    headersMap = VavooProvider.parseHeaders(vavooProvider, jsonArr[0])
                                }
                            } else if (trimmed.startsWith("{")) {
                                val jsonObject = gson.fromJson(
                                    trimmed,
                                    com.google.gson.JsonObject::class.java
                                )
                                urlText = jsonObject.get("url")?.asString
                                headersMap = VavooProvider.parseHeaders(vavooProvider, jsonObject)
                            }
                            if (urlText != null) {
                                val headers = if (headersMap == null || headersMap.isEmpty()) mapOf(
                                    Pair("User-Agent", "MediaHubMX/2"),
                                    Pair("Referer", "https://vavoo.to/"),
                                    Pair("Origin", "https://vavoo.to")
                                ) else headersMap
                                AppLogger.d("VavooProvider", "Resolved: " + urlText)
                                return ResolvedStream(urlText, headers)
                            }
                            AppLogger.w("VavooProvider", "No URL in resolve response")
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.e("VavooProvider", "Error resolving stream: " + e.message)
                }
                null
            }
            7 -> {
                val preferences = this.receiver as androidx.datastore.preferences.core.MutablePreferences
                result.getOrThrow()
                preferences[PrefsKeys.joinedListKey] = (this.argument as ArrayList<*>).joinToString(",")
                Unit
            }
            8 -> {
                result.getOrThrow()
                val fourKHDHubProvider = this.receiver as FourKHDHubProvider
                val resolveRequest = this.argument as ResolveRequest
                val client = fourKHDHubProvider.httpClient
                val resultStreams = ArrayList<ChqStream>()
                try {
                    val url = resolveRequest.url
                    val quality = resolveRequest.quality
                    AppLogger.d("4KHDHubProvider", "Resolving: " + url.take(80))
                    val redirectUrl: String?
                    if (!url.contains("gadgetsweb") && !url.contains("cryptoinsights")) {
                        if (!url.contains("hubdrive") && !url.contains("hubcloud")) {
                            redirectUrl = ProviderUtils.resolveRedirect(client, url) ?: url
                        } else {
                            redirectUrl = url
                        }
                    } else {
                        redirectUrl = ProviderUtils.resolveRedirect(client, url)
                    }
                    if (redirectUrl == null) {
                        AppLogger.e("4KHDHubProvider", "Failed to resolve redirect for: " + url.take(60))
                    } else {
                        AppLogger.d("4KHDHubProvider", "Resolved to: " + redirectUrl.take(80))
                        val details: String? = if (resolveRequest.details.length == 0) null else resolveRequest.details
                        if (redirectUrl.contains("hubdrive")) {
                            val hubDriveLink = ProviderUtils.fetchHubDrive(client, redirectUrl)
                            if (hubDriveLink?.hubCloudUrl != null) {
                                AppLogger.d("4KHDHubProvider", "HubCloud: " + hubDriveLink.hubCloudUrl)
                                val hubFiles = ProviderUtils.fetchHubCloudFiles(client, hubDriveLink.hubCloudUrl)
                                for (file in hubFiles) {
                                    val name = "4KHD - " + quality + " [" + file.label + "]"
                                    val linkDetails = if (hubDriveLink.details.length == 0) details else hubDriveLink.details
                                    resultStreams.add(ChqStream(name, file.url, quality, "direct", "direct", linkDetails, null))
                                }
                            }
                        } else if (redirectUrl.contains("hubcloud")) {
                            val hubFiles = ProviderUtils.fetchHubCloudFiles(client, redirectUrl)
                            for (file in hubFiles) {
                                resultStreams.add(ChqStream("4KHD - " + quality + " [" + file.label + "]", file.url, quality, "direct", "direct", details, null))
                            }
                        }
                        AppLogger.d("4KHDHubProvider", "Got " + resultStreams.size + " streams from link")
                    }
                } catch (resolveError: Exception) {
                    AppLogger.e("4KHDHubProvider", "resolveLink error: " + resolveError.message)
                }
                resultStreams
            }
            9 -> {
                result.getOrThrow()
                val kmMoviesProvider = this.receiver as KMMoviesProvider
                val magicLinkRequest = this.argument as ProviderSource
                val resultStreams = ArrayList<ChqStream>()
                try {
                    val magicLinkUrl = magicLinkRequest.url
                    val quality = magicLinkRequest.quality
                    AppLogger.d("KMMovies", "Following magiclink: " + magicLinkUrl.take(80))
                    val html = ProviderUtils.fetchHtml(kmMoviesProvider.httpClient, magicLinkRequest.url, "")
                    if (html == null) {
                        AppLogger.e("KMMovies", "  MagicLink fetch failed")
                    } else {
                        AppLogger.d("KMMovies", "  MagicLink HTML: " + html.length + " chars")
                        // Download buttons may list href before or after the class attribute
                        val buttonRegex = Regex("<a[^>]*href=\"([^\"]+)\"[^>]*class=\"[^\"]*download-button[^\"]*\"[^>]*>([\\s\\S]*?)</a>|<a[^>]*class=\"[^\"]*download-button[^\"]*\"[^>]*href=\"([^\"]+)\"[^>]*>([\\s\\S]*?)</a>")
                        for (linkMatch in buttonRegex.findAll(html)) {
                            var hrefText: CharSequence = linkMatch.groupValues[1]
                            if (hrefText.length == 0) {
                                hrefText = linkMatch.groupValues[3]
                            }
                            val href = hrefText as String
                            var labelHtml: CharSequence = linkMatch.groupValues[2]
                            if (labelHtml.length == 0) {
                                labelHtml = linkMatch.groupValues[4]
                            }
                            val label = Regex("<[^>]+>").replace(labelHtml, "").trim()
                            if (!href.isBlank() && href != "#") {
                                val linkUrl = href.replace("&amp;", "&")
                                if (linkUrl.contains("t.me")) {
                                    AppLogger.d("KMMovies", "  Skipped (t.me): " + label)
                                    continue
                                }
                                if (linkUrl.contains("gdtot")) {
                                    AppLogger.d("KMMovies", "  Skipped (gdtot): " + label)
                                    continue
                                }
                                if (linkUrl.contains("gofile.io")) {
                                    AppLogger.d("KMMovies", "  Skipped (gofile): " + label)
                                    continue
                                }
                                if (linkUrl.contains("skytech.works")) {
                                    AppLogger.d("KMMovies", "  Skipped (skytech): " + label)
                                    continue
                                }
                                if (label.uppercase(Locale.ROOT) == "TELEGRAM") {
                                    AppLogger.d("KMMovies", "  Skipped (telegram label)")
                                    continue
                                }
                                if (label.uppercase(Locale.ROOT).contains("GDTOT")) {
                                    AppLogger.d("KMMovies", "  Skipped (gdtot label)")
                                    continue
                                }
                                AppLogger.d("KMMovies", "  Resolving: [" + label + "] \u2192 " + linkUrl.take(80))
                                val resolved = kmMoviesProvider.resolveDownloadLink(linkUrl, quality)
                                AppLogger.d("KMMovies", "  Resolved " + resolved.size + " streams")
                                resultStreams.addAll(resolved)
                            }
                        }
                        if (resultStreams.isEmpty()) {
                            val hostRegex = Regex("<a[^>]*href=\"(https?://(?:hubcloud|zipzap|skydrop|flexplayer)[^\"]+)\"")
                            for (hostMatch in hostRegex.findAll(html)) {
                                resultStreams.addAll(
                                    kmMoviesProvider.resolveDownloadLink(hostMatch.groupValues[1].replace("&amp;", "&"), quality)
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.e("KMMovies", "MagicLink error: " + e.message)
                }
                resultStreams
            }
            10 -> probeDlhdStream(result)
            11 -> {
                result.getOrThrow()
                val streamSourceViewModel = this.receiver as StreamSourceViewModel
                val contentId = this.argument as String
                streamSourceViewModel.viewModelScope.launch(
                    block = StreamLoadTask(streamSourceViewModel, contentId, null, 0) as suspend CoroutineScope.() -> Unit
                )
                Unit
            }
            12 -> {
                result.getOrThrow()
                val extractorViewModel = this.receiver as ExtractorViewModel
                val urlKey = this.argument as String
                extractorViewModel.viewModelScope.launch(
                    block = androidx.room.coroutines.e(extractorViewModel, urlKey, null, 13) as suspend CoroutineScope.() -> Unit
                )
                Unit
            }
            13 -> {
                result.getOrThrow()
                (this.argument as androidx.compose.runtime.MutableFloatState).floatValue =
                    ((this.receiver as androidx.compose.runtime.MutableState<*>).value as Number).toFloat()
                Unit
            }
            14 -> {
                val subtitleSource = this.receiver as PlayerSubtitleSource
                result.getOrThrow()
                try {
                    if (subtitleSource.isLocal) {
                        (this.argument as Context).contentResolver.openInputStream(Uri.parse(subtitleSource.path))
                            ?.bufferedReader()
                            ?.use { it.readText() }
                    } else {
                        URL(subtitleSource.path).readText()
                    }
                } catch (e: Exception) {
                    null
                }
            }
            15 -> {
                result.getOrThrow()
                val file = File((this.receiver as Context).cacheDir, "sub_offset.srt")
                file.writeText(this.argument as String)
                file
            }
            16 -> loadDirectoryList(result)
            17 -> {
                result.getOrThrow()
                (this.argument as androidx.compose.runtime.MutableState<Any?>).value = StorageUtils.getStorageInfo(this.receiver as Context)
                Unit
            }
            18 -> fetchContentSize(result)
            else -> {
                result.getOrThrow()
                val player = (this.receiver as z2).a
                val bytes = (this.argument as kotlin.jvm.internal.Ref.ObjectRef<*>).element as ByteArray
                (player.e as net.luminis.quic.stream.e).f.write(bytes)
                Unit
            }
        }
    }
}
