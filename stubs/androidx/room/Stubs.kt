// Stand-in for R8-shortened internals of Room (database, transaction element, invalidation tracker); only what the library branches in src/main call.
package androidx.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

interface r {
    val h: ThreadLocal<Any?>
}

class w(a: Any?) : AbstractCoroutineContextElement(w) {
    companion object : CoroutineContext.Key<w>
}

interface k0 {
    val h: H
    val a_2: Any?
    val i: I

    interface H {
        val a: ReentrantLock
        val b: LongArray
        var d: Boolean
        val f: Boolean
    }

    interface I {
        fun a(a: Any?)
    }
}
