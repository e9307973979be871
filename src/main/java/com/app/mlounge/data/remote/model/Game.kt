package com.app.mlounge.data.remote.model

import com.google.gson.annotations.SerializedName

data class Game(val slug: String, val name: String?, val image: String?, val platform: String?)

data class GameSearchResult(val games: List<Game>?, val page: Int, @SerializedName("total_pages") val totalPages: Int)

/** The three platforms whose ROMs the app downloads: the API's path and the ROM file's extension. */
enum class GamePlatform(val apiPath: String, val romExtension: String) {
    SNES("snes", ".sfc"),
    GENESIS("sega-genesis", ".md"),
    NES("nes", ".nes");

    companion object {
        fun of(apiPath: String): GamePlatform = entries.first { it.apiPath == apiPath }
    }
}
