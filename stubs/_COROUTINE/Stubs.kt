// Stand-in for an R8-shortened internal merged into kotlinx-coroutines (context builder); only what the library branches in src/main call.
package _COROUTINE

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object b {
    fun v(a: Any?, b: Boolean): CoroutineContext = EmptyCoroutineContext
}
