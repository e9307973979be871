package androidx.compose.animation.core

import com.app.mlounge.data.providers.ProviderUtils
import com.app.mlounge.data.providers.ResultComparator
import com.app.mlounge.data.providers.SecondaryProvider
import com.app.mlounge.data.providers.StreamResult
import com.app.mlounge.data.providers.TorrentItem
import com.app.mlounge.data.providers.TorrentRssProvider
import com.app.mlounge.data.remote.model.ChqStream
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import java.net.URLEncoder

/**
 * Suspend block shared by the torrent providers' fetches (9 TorrentDL, 10 Torrentio) and by the
 * text input session of [f] (a library body: it only waits to be cancelled).
 */
class z0(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    completion: Any?,
    val kind: Int
) : suspend (CoroutineScope) -> Any? {

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, completion: Any?, kind: Int) :
        this(first, second, third, fourth, null, completion, kind)

    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (kind) {
            9 -> fetchTorrentFeed()
            10 -> fetchTorrentio()
            else -> awaitCancellation()
        }

    // The feed is searched by the title (with SxxEyy for an episode); each item becomes a magnet link.
    private fun fetchTorrentFeed(): List<ChqStream> {
        val provider = first as TorrentRssProvider
        val type = third as String
        val title = ProviderUtils.fetchTitle(provider.client, second as String, type) ?: return emptyList()
        val query = if (type == "tv") {
            String.format("%s S%02dE%02d", title.name, fourth as Int? ?: 1, fifth as Int? ?: 1)
        } else {
            (title.name + " " + title.year).trim()
        }
        val xml = ProviderUtils.fetchHtml(provider.client, provider.source.url + URLEncoder.encode(query, "UTF-8"), "")
            ?: return emptyList()
        val items = TorrentRssProvider.parseFeed(provider, xml) as List<TorrentItem>
        return items.sortedWith(ResultComparator(1) as Comparator<TorrentItem>).map { item ->
            magnetStream("TorrentDL", item.title, item.infoHash, item.quality, item.size)
        }
    }

    /** A torrent as a stream: a magnet link of its info hash, named by its title. */
    private fun magnetStream(source: String, title: String, infoHash: String, quality: String, size: String) =
        ChqStream(source + " - " + title, "magnet:?xt=urn:btih:" + infoHash + "&dn=" + URLEncoder.encode(title, "UTF-8"), quality, "torrent", "torrent", size, null)

    // The addon is asked by IMDb id (read off TMDB's external ids); each stream with an info hash becomes a magnet
    // link. A stream's name holds its quality on its second line, its title the file name, then "👤 seeds" and "💾 size".
    private fun fetchTorrentio(): List<ChqStream> {
        val provider = first as SecondaryProvider
        val type = third as String
        val tmdbType = if (type == "tv") "tv" else "movie"
        val externalIds = ProviderUtils.fetchHtml(provider.client, "https://api.themoviedb.org/3/$tmdbType/$second/external_ids?api_key=YOUR_TMDB_API_KEY", "")
            ?: return emptyList()
        val imdbId = try {
            JsonParser.parseString(externalIds).asJsonObject.get("imdb_id")?.takeIf { !it.isJsonNull }?.asString
        } catch (e: Exception) {
            null
        } ?: return emptyList()
        val path = if (type == "tv") "series/$imdbId:${fourth as Int? ?: 1}:${fifth as Int? ?: 1}" else "movie/$imdbId"
        val json = ProviderUtils.fetchHtml(provider.client, provider.source.url + "/stream/" + path + ".json", "") ?: return emptyList()
        val results = try {
            JsonParser.parseString(json).asJsonObject.getAsJsonArray("streams").map { it.asJsonObject }.filter { it.has("infoHash") }.map { stream ->
                val title = stream.get("title")?.asString ?: ""
                StreamResult(
                    title.lines().first(),
                    stream.get("infoHash").asString,
                    Regex("👤\\s*(\\d+)").find(title)?.groupValues?.get(1)?.toInt() ?: 0,
                    ProviderUtils.quality(stream.get("name")?.asString ?: ""),
                    Regex("💾\\s*([\\d.]+\\s*[KMGT]B)").find(title)?.groupValues?.get(1) ?: ""
                )
            }
        } catch (e: Exception) {
            return emptyList()
        }
        return results.sortedWith(ResultComparator(0) as Comparator<StreamResult>).map { result ->
            magnetStream("Torrentio", result.title, result.infoHash, result.quality, result.size)
        }
    }
}
