// Stand-in for R8-shortened internals of Compose runtime (state holders, frame clock access); only what the first commit's library branches call.
package androidx.compose.runtime

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

interface v2<T> {
    val value: T
}

interface z0<T> {
    var value: T
}

interface e1 {
    fun g(): Float
    fun h(a: Float)
}

interface v1

object s {
    fun o(a: CoroutineContext): O = throw UnsupportedOperationException("library internal stand-in")
    fun y(a: Any?): Flow<Any?> = emptyFlow()

    interface O {
        fun a(a: Any?): Any?
    }
}
