// Stand-in for an R8-shortened internal of Compose ui view interop (nested scroll holder); only what the library branches in src/main call.
package androidx.compose.ui.viewinterop

interface h {
    val e: E

    interface E {
        fun b(a: Long)
    }
}
