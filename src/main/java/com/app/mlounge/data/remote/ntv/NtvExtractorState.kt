package com.app.mlounge.data.remote.ntv

import androidx.compose.foundation.text.input.internal.i
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** A DLHD stream to probe: its manifest and the origin that it must be asked from. */
data class NtvStreamRequest(val url: String, val origin: String)

/**
 * Plays NTV channels: an "ntv://name|code|server|id" channel becomes the DLHD stream of its server
 * ([streamUrl] and [origin] are settings), which [probe] checks: manifest, key, first
 * segment, decrypted.
 */
class NtvExtractorState(
    val httpClient: OkHttpClient,
    private val streamUrl: String = "https://%s.dlhd.click/%s/mono.m3u8",
    private val origin: String = "https://dlhd.click"
) {
    fun requestFor(channelUrl: String): NtvStreamRequest {
        val parts = channelUrl.removePrefix("ntv://").split("|")
        return NtvStreamRequest(String.format(streamUrl, parts.getOrElse(2) { "cdnlive" }, parts.getOrElse(1) { "" }), origin)
    }

    suspend fun probe(request: NtvStreamRequest) {
        withContext(Dispatchers.IO) { (i(this@NtvExtractorState, request, null, 10) as suspend (Any?) -> Any?).invoke(null) }
    }
}
