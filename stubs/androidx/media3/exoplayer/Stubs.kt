// Stand-in for R8-shortened internals of media3 exoplayer (media period queue, analytics collector and its period queue tracker); only what the library branches in src/main call.
package androidx.media3.exoplayer

import androidx.media3.common.Player

interface p0 {
    val c: C

    interface C {
        val y: Y
        val B: Player
    }

    interface Y {
        var b_2: Any?
        var e_2: Any?
        var f: Any?
        var d_2: Any?
        val a_2: Any?
        fun m0(a: Any?)
    }
}
