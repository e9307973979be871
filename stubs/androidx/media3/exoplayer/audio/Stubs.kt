// Stand-in for R8-shortened internals of media3 exoplayer audio (audio sink, release executor); only what the library branches in src/main call.
package androidx.media3.exoplayer.audio

import java.util.Optional
import java.util.concurrent.ExecutorService

interface n0 {
    var e: Any?
}

object b0 {
    val s = Any()
    var u = 0
    var t = Optional.empty<ExecutorService>().orElse(null)
}
