/*
 * One playlist channel: name and stream URL are required, the rest optional.
 */
package com.app.mlounge.data.remote.model

data class IptvChannel(
    val name: String,
    val url: String,
    val logo: String? = null,
    val group: String? = null,
    val provider: String? = null,
    val tvgId: String? = null
)
