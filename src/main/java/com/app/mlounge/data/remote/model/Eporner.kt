package com.app.mlounge.data.remote.model

import com.google.gson.annotations.SerializedName

/** One video of the video API (its detail answer, and each entry of its search answer). */
data class EpornerVideoDetail(
    val id: String?,
    val title: String?,
    val keywords: String?,
    val views: Long?,
    val rate: String?,
    val url: String?,
    val added: String?,
    @SerializedName("length_sec") val lengthSec: Int?,
    @SerializedName("length_min") val lengthMin: String?,
    val embed: String?,
    @SerializedName("default_thumb") val defaultThumb: Thumb?
) {
    data class Thumb(val src: String?)
}

data class EpornerSearchResult(
    val videos: List<EpornerVideoDetail>?,
    val page: Int,
    @SerializedName("total_pages") val totalPages: Int
)
