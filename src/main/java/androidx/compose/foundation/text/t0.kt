package androidx.compose.foundation.text

import com.app.mlounge.data.providers.SidLink
import com.app.mlounge.data.providers.UhdMoviesProvider
import com.app.mlounge.data.remote.model.ChqStream
import com.app.mlounge.ui.viewmodel.MediaViewModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody
import java.io.File

/** Suspend block with two app cases: 6 resolves a UHDMovies SID link, 11 writes a ROM while its progress rises. */
class t0(val first: Any?, val second: Any?, val third: Any?, completion: Any?, val kind: Int) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (kind) {
            6 -> UhdMoviesProvider.resolveSidLink(first as UhdMoviesProvider, second as SidLink, third as String)
            else -> writeRom()
        }

    private fun writeRom(): Any? {
        val body = first as ResponseBody
        val file = second as File
        val progress = (third as MediaViewModel).progress
        val total = body.contentLength()
        var written = 0L
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    written += read
                    // An unknown length (-1) leaves the progress where it is until the write ends.
                    if (total > 0) progress.value = written.toFloat() / total
                }
            }
        }
        return Unit
    }
}
