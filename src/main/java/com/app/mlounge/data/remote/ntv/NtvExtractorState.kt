package com.app.mlounge.data.remote.ntv

import androidx.compose.foundation.text.input.internal.i
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** A DLHD stream to probe: its manifest and the origin that it must be asked from. */
data class NtvStreamRequest(val url: String, val origin: String)

/** Plays NTV channels; probes a DLHD stream (i.kt 10): manifest, key, first segment, decrypted. */
class NtvExtractorState(val httpClient: OkHttpClient) {
    suspend fun probe(request: NtvStreamRequest) {
        withContext(Dispatchers.IO) { (i(this@NtvExtractorState, request, null, 10) as suspend (Any?) -> Any?).invoke(null) }
    }
}
