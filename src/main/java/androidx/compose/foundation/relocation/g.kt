package androidx.compose.foundation.relocation

import com.app.mlounge.data.providers.FallbackProvider
import com.app.mlounge.data.providers.MultiEmbedProvider
import com.app.mlounge.data.providers.ProviderUtils
import com.app.mlounge.data.providers.ServerEmbed
import com.app.mlounge.data.providers.StreamWishProvider
import com.app.mlounge.data.providers.TwoEmbedProvider
import com.app.mlounge.data.remote.model.ChqStream
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block shared by the embed providers' fetches: [kind] selects the provider (1 MultiEmbed,
 * 2 Primesrc, 3 2Embed, 6 Vixsrc); the values hold its captured arguments in the order its caller
 * passes them.
 */
class g(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    completion: Any?,
    val kind: Int
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (kind) {
            1 -> fetchMultiEmbed()
            2 -> fetchPrimesrc()
            3 -> fetchTwoEmbed()
            else -> fetchVixsrc()
        }

    private fun fetchMultiEmbed(): List<ChqStream> {
        val provider = first as MultiEmbedProvider
        val result = MultiEmbedProvider.fetchEmbedResult(provider, second as String, third as String, fourth as Int?, fifth as Int?)
            ?: return emptyList()
        return MultiEmbedProvider.collectStreams(provider, result.token, result.servers) as List<ChqStream>
    }

    // The title's embed page links players on the hosts of StreamWishProvider.hosts; each player page gives one stream.
    private fun fetchPrimesrc(): List<ChqStream> {
        val provider = fifth as StreamWishProvider
        val pageUrl = "https://primesrc.me/embed/" + ProviderUtils.titlePath(first, fourth, second, third)
        val page = try {
            StreamWishProvider.fetchBody(provider, pageUrl)
        } catch (e: java.io.IOException) {
            null
        } ?: return emptyList()
        val hosts = StreamWishProvider.hosts as List<String>
        val players = Regex("https?://[^\"'\\s<>]+").findAll(page).map { it.value }
            .filter { url -> hosts.any { url.contains(it) } }.distinct().toList()
        // A player page that cannot be read or holds no stream is skipped.
        return players.mapNotNull { player ->
            val url = try {
                StreamWishProvider.fetchBody(provider, player)?.let { ProviderUtils.findStreamUrl(it) }
            } catch (e: java.io.IOException) {
                null
            }
            url?.let { ChqStream("Primesrc - " + hosts.first { player.contains(it) }, it, "Auto", "hls", "hls", null, mapOf("Referer" to player)) }
        }
    }

    // The title's page holds its embeds, in plain or encoded scripts, or behind its playback page.
    private fun fetchTwoEmbed(): List<ChqStream> {
        val provider = fifth as TwoEmbedProvider
        val pageUrl = "https://www.2embed.online/embed/" + ProviderUtils.titlePath(first, second, third, fourth)
        val html = provider.fetchPageBody(pageUrl, "https://www.2embed.online/") ?: return emptyList()
        var embeds = TwoEmbedProvider.parseEmbeds(provider, html + "\n" + TwoEmbedProvider.decodeEncodedScripts(provider, html))
        if (embeds.isEmpty()) {
            val playbackUrl = TwoEmbedProvider.findPlaybackUrl(provider, html) ?: return emptyList()
            val playbackPage = provider.fetchPageBody(playbackUrl, pageUrl) ?: return emptyList()
            embeds = TwoEmbedProvider.parseEmbeds(provider, playbackPage + "\n" + TwoEmbedProvider.decodeEncodedScripts(provider, playbackPage))
        }
        return embeds.flatMap { TwoEmbedProvider.fetchEmbedStreams(provider, it as ServerEmbed) as List<ChqStream> }
    }

    // The title's page sets the master playlist: its url with the token and expiry that must go with it.
    private fun fetchVixsrc(): List<ChqStream> {
        val provider = fifth as FallbackProvider
        val pageUrl = "https://vixsrc.to/" + ProviderUtils.titlePath(first, fourth, second, third)
        val page = ProviderUtils.fetchHtml(provider.client, pageUrl, "https://vixsrc.to/") ?: return emptyList()
        fun value(key: String) = Regex("['\"]?$key['\"]?\\s*:\\s*['\"]([^'\"]+)['\"]").find(page)?.groupValues?.get(1)
        val playlist = value("url") ?: return emptyList()
        val token = value("token") ?: return emptyList()
        val expires = value("expires") ?: return emptyList()
        val url = playlist + (if (playlist.contains("?")) "&" else "?") + "token=" + token + "&expires=" + expires
        return listOf(ChqStream("Vixsrc", url, "Auto", "hls", "hls", null, mapOf("Referer" to "https://vixsrc.to/")))
    }
}
