/*
 * A suspending block that runs one of three actions chosen by e within a coroutine scope. Case 0
 * animates y_2 toward the Offset unpacked from x. Case 1 times out a pending pointer wait after x
 * milliseconds. Any other e hands x to method b of y_2's field e. The secondary constructor always
 * selects case 1.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.compose.foundation.text.selection

import androidx.compose.animation.core.k1
import androidx.compose.ui.input.pointer.i0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class k0(val y_2: Any, val x: Long, val e: Int) : suspend (CoroutineScope) -> Unit {

    constructor(x: Long, y_2: i0) : this(y_2, x, 1)

    override suspend fun invoke(scope: CoroutineScope) {
        when (e) {
            0 -> {
                val animatable = y_2 as androidx.compose.animation.core.d
                val target = androidx.compose.ui.geometry.Offset(x)
                val spec: k1 = l0.d
                androidx.compose.animation.core.d.c(animatable, target, spec)
            }
            1 -> {
                // Waits out the timeout, then fails the pending pointer wait.
                delay(x - 8L)
                // Together the two delays last x ms; when x is under 8 the first delay returns at
                // once, since delay ignores non-positive times, so the wait is 8 ms.
                delay(8L)
                val awaiter = (y_2 as i0).x
                // If no waiter is pending, nothing happens; otherwise the waiting call resumes by
                // throwing PointerEventTimeoutCancellationException.
                if (awaiter != null) {
                    awaiter.resumeWith(Result.failure(androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException(x)))
                }
            }
            else -> {
                val connection = (y_2 as androidx.compose.ui.viewinterop.h).e
                connection.b(x)
            }
        }
    }
}
