package com.app.mlounge.data.providers

import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import kotlin.jvm.internal.Ref

/** "Vidzee": every server of its API queried, the results joined in server order. */
class ServerListProvider(@JvmField val client: OkHttpClient) : StreamProvider {
    /** The API's query fragment names the title: `id=<tmdb>` for a movie, with `&ss=<season>&ep=<episode>` for an episode. */
    override suspend fun fetchStreams(tmdbId: String, type: String, season: Int?, episode: Int?): List<ChqStream> = withContext(Dispatchers.IO) {
        val query = Ref.ObjectRef<String>()
        query.element = if (type == "tv") "id=$tmdbId&ss=${season ?: 1}&ep=${episode ?: 1}" else "id=$tmdbId"
        androidx.compose.animation.core.f(this@ServerListProvider, query, query.element, 12).invoke(this) as List<ChqStream>
    }

    companion object {
        @JvmField
        val servers = listOf(ServerParams(1), ServerParams(2), ServerParams(3), ServerParams(4), ServerParams(5))

        /** The streams of one server's answer: each link, named by its label, played with the answer's headers. */
        fun toStreams(response: ServerResponse?): List<ChqStream> =
            response?.url.orEmpty().map { ChqStream("Vidzee - " + it.name, it.url, "Auto", "hls", "hls", null, response?.headers) }
    }
}
