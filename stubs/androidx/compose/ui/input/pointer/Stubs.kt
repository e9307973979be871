// Stand-in for R8-shortened internals of Compose ui pointer input (pointer scopes, timeout exception); only what the first commit's library branches call.
package androidx.compose.ui.input.pointer

import kotlin.coroutines.Continuation

interface i0 {
    val x: Continuation<Any?>?
}

interface t

interface w

class m(a: Long) : Exception()
