/*
 * Holds the state of a suspended IptvHelper.awaitDrag call across suspensions; on resumption the
 * result goes into y and this object is handed back, with all four other arguments passed as null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package androidx.compose.foundation.text.selection

import androidx.compose.ui.input.pointer.i0
import com.app.mlounge.data.iptv.IptvHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class d0(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    @JvmField var e: i0? = null
    @JvmField var w: o0? = null
    @JvmField var x: kotlin.jvm.internal.v? = null
    @JvmField var y: Any? = null
    @JvmField var z: Int = 0

    // Stores the resumed value, flags the resumption and re-enters the suspended call.
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        y = result
        // Only the sign bit is added and the low bits of z stay intact; e.g. z = 2 becomes
        // Int.MIN_VALUE + 2.
        z = z or Int.MIN_VALUE
        return IptvHelper.awaitDrag(null, null, null, null, this)
    }
}
