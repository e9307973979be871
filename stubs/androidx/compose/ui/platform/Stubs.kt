// Stand-in for R8-shortened internals of Compose ui platform (input session, context key, sync runnable); only what the first commit's library branches call.
package androidx.compose.ui.platform

import kotlin.coroutines.CoroutineContext

interface o0

interface r1 {
    companion object e : CoroutineContext.Key<CoroutineContext.Element>
}

class j(a: Int) : Runnable {
    override fun run() {}
}
