/*
 * Holds the state of a suspended IptvHelper.awaitDown call across suspensions; on resumption the
 * result goes into w and this object is handed back with null as the first argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package androidx.compose.foundation.text.selection

import androidx.compose.ui.input.pointer.i0
import com.app.mlounge.data.iptv.IptvHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class c0(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    @JvmField var e: i0? = null
    @JvmField var w: Any? = null
    @JvmField var x: Int = 0

    // Stores the resumed value, flags the resumption and re-enters the suspended call.
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        w = result
        // Only the sign bit is added and the low bits stay intact; e.g. x = 1 becomes
        // Int.MIN_VALUE + 1.
        x = x or Int.MIN_VALUE
        return IptvHelper.awaitDown(null, this)
    }
}
