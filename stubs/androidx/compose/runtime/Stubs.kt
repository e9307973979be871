// Stand-in for R8-shortened internals of Compose runtime (a merged interface, frame clock access); only what the library branches in src/main call.
package androidx.compose.runtime

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

interface v1

object s {
    fun o(a: CoroutineContext): O = throw UnsupportedOperationException("library internal stand-in")
    fun y(a: Any?): Flow<Any?> = emptyFlow()

    interface O {
        fun a(a: Any?): Any?
    }
}
