/*
 * Gson shapes of the anime API's answers. Each answer wraps its payload in HiAnimeResponse with a
 * status. The payloads cover search pages, details with seasons and related titles, episode lists,
 * servers per category, sources and genres.
 */
package com.app.mlounge.data.remote.model

import com.app.mlounge.ui.viewmodel.ServerOption

/**
 * data is nullable, so callers must handle an answer that carries only a status.
 */
data class HiAnimeResponse<T>(val status: Int, val data: T?)

data class HiAnimeSearchData(
    val animes: List<HiAnimeItem>,
    val currentPage: Int,
    val totalPages: Int,
    val hasNextPage: Boolean
)

data class HiAnimeItem(
    val id: String?,
    val name: String?,
    val description: String?,
    val poster: String?,
    val jname: String?,
    val type: String?,
    val rating: String?,
    val duration: String?,
    val episodes: HiAnimeEpCount?,
    val rank: Int?
)

data class HiAnimeEpCount(val sub: Int?, val dub: Int?)

data class HiAnimeDetailData(
    val anime: HiAnimeAnimeData,
    val seasons: List<HiAnimeSeason>,
    val relatedAnimes: List<HiAnimeItem>,
    val recommendedAnimes: List<HiAnimeItem>
)

data class HiAnimeAnimeData(val info: HiAnimeInfo, val moreInfo: HiAnimeMoreInfo)

data class HiAnimeInfo(
    val id: String?,
    val name: String?,
    val poster: String?,
    val description: String?,
    val stats: HiAnimeStats,
    val anilistId: Int?,
    val malId: Int?
)

/**
 * Unlike HiAnimeInfo's ids, stats and its episode counts are non-null in Kotlin. Gson can still
 * leave them null when the JSON leaves them out.
 */
data class HiAnimeStats(
    val type: String?,
    val quality: String?,
    val rating: String?,
    val duration: String?,
    val episodes: HiAnimeEpCount
)

data class HiAnimeMoreInfo(
    val japanese: String?,
    val aired: String?,
    val premiered: String?,
    val duration: String?,
    val status: String?,
    val malScore: String?,
    val genres: List<String>?,
    val studios: String?,
    val producers: List<String>?
)

data class HiAnimeSeason(val id: String?, val name: String?, val title: String?, val poster: String?, val isCurrent: Boolean)

/**
 * Servers are grouped by category (sub, dub, raw), the same values that MediaApi.fetch takes as
 * its category.
 */
data class HiAnimeServersData(
    val episodeId: String,
    val totalServers: Int,
    val sub: List<ServerOption>,
    val dub: List<ServerOption>,
    val raw: List<ServerOption>
)

data class HiAnimeEpisode(val id: String?, val number: Int?, val title: String?, val isFiller: Boolean)

data class HiAnimeEpisodesData(val totalEpisodes: Int, val episodes: List<HiAnimeEpisode>)

/**
 * Both the source list and its headers map may be null in an answer.
 */
data class HiAnimeSourcesData(val sources: List<Source>?, val headers: Map<String, String>?) {
    data class Source(val url: String, val type: String?)
}

data class HiAnimeGenresData(val count: Int, val genres: List<String>)
