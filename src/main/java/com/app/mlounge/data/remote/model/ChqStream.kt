package com.app.mlounge.data.remote.model

/** One playable stream that a provider found: [type] and [streamType] say how to play it (hls, direct, torrent). */
data class ChqStream(
    val name: String,
    val url: String,
    val quality: String,
    val type: String,
    val streamType: String,
    val details: String?,
    val headers: Map<String, String>?
)
