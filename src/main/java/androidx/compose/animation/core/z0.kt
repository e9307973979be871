package androidx.compose.animation.core

import com.app.mlounge.data.providers.ProviderUtils
import com.app.mlounge.data.providers.ResultComparator
import com.app.mlounge.data.providers.TorrentItem
import com.app.mlounge.data.providers.TorrentRssProvider
import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import java.net.URLEncoder

/**
 * Suspend block shared by the torrent providers' fetches (9 TorrentDL, 10 Torrentio) and by the
 * text input session of f.kt (4, a library body: it only waits to be cancelled).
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
            ChqStream(
                "TorrentDL - " + item.title,
                "magnet:?xt=urn:btih:" + item.infoHash + "&dn=" + URLEncoder.encode(item.title, "UTF-8"),
                item.quality,
                "torrent",
                "torrent",
                item.size,
                null
            )
        }
    }

    private fun fetchTorrentio(): List<ChqStream> {
        throw NotImplementedError("Torrentio fetch: issue 5")
    }
}
