/*
 * Holds the state of a suspended IptvHelper.awaitLongPress call across suspensions, including a
 * Long in y; on resumption the result goes into z and this object is handed back, with null
 * arguments and 0 for the number.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package androidx.compose.foundation.text.selection

import androidx.compose.foundation.text.w0
import androidx.compose.ui.input.pointer.i0
import com.app.mlounge.data.iptv.IptvHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class f0(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    @JvmField var A: Int = 0
    @JvmField var e: i0? = null
    @JvmField var w: w0? = null
    @JvmField var x: kotlin.jvm.internal.y? = null
    @JvmField var y: Long = 0L
    @JvmField var z: Any? = null

    // Stores the resumed value, flags the resumption and re-enters the suspended call.
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        z = result
        // Only the sign bit is added and the low bits of A stay intact; e.g. A = 1 becomes
        // Int.MIN_VALUE + 1.
        A = A or Int.MIN_VALUE
        return IptvHelper.awaitLongPress(null, null, null, 0, this)
    }
}
