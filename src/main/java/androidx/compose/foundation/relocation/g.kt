package androidx.compose.foundation.relocation

import com.app.mlounge.data.providers.FallbackProvider
import com.app.mlounge.data.providers.MultiEmbedProvider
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

    private fun fetchPrimesrc(): List<ChqStream> {
        throw NotImplementedError("Primesrc fetch: issue 5")
    }

    // The title's page holds its embeds, in plain or encoded scripts, or behind its playback page.
    private fun fetchTwoEmbed(): List<ChqStream> {
        val provider = fifth as TwoEmbedProvider
        val type = first as String
        val pageUrl = if (type == "tv") {
            "https://www.2embed.online/embed/tv/" + second + "/" + (third ?: 1) + "/" + (fourth ?: 1)
        } else {
            "https://www.2embed.online/embed/movie/" + second
        }
        val html = provider.fetchPageBody(pageUrl, "https://www.2embed.online/") ?: return emptyList()
        var embeds = TwoEmbedProvider.parseEmbeds(provider, html + "\n" + TwoEmbedProvider.decodeEncodedScripts(provider, html))
        if (embeds.isEmpty()) {
            val playbackUrl = TwoEmbedProvider.findPlaybackUrl(provider, html) ?: return emptyList()
            val playbackPage = provider.fetchPageBody(playbackUrl, pageUrl) ?: return emptyList()
            embeds = TwoEmbedProvider.parseEmbeds(provider, playbackPage + "\n" + TwoEmbedProvider.decodeEncodedScripts(provider, playbackPage))
        }
        return embeds.flatMap { TwoEmbedProvider.fetchEmbedStreams(provider, it as com.app.mlounge.data.providers.ServerEmbed) as List<ChqStream> }
    }

    private fun fetchVixsrc(): List<ChqStream> {
        throw NotImplementedError("Vixsrc fetch: issue 5")
    }
}
