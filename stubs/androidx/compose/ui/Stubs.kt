// Stand-in for R8-shortened internals of Compose ui (alignment, session holder); only what the first commit's library branches call.
package androidx.compose.ui

interface h {
    val a_2: Float
}

class u(val a: kotlinx.coroutines.Job, val b: Any?)
