// Stand-in for R8-shortened internals of Compose ui pointer input (pointer scopes); only what the library branches in src/main call.
package androidx.compose.ui.input.pointer

import kotlin.coroutines.Continuation

interface i0 {
    val x: Continuation<Any?>?
}

interface t

interface w
