// Stand-in for R8-shortened internals of Compose foundation-layout (arrangements, row/column and box measure helpers); only what the library branches in src/main call.
package androidx.compose.foundation.layout

import androidx.compose.ui.layout.c1
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.s0

interface g {
    fun a(): Float
    fun b(a: Int, b: s0, c: IntArray, d: IntArray)
}

interface r0 {
    fun c(a: Int, b: s0, c: IntArray, d: IntArray)
    fun d(a: Int, b: Int, c: Int, d: Boolean): Long
    fun f(a: c1): Int
    fun i(a: c1): Int
    fun j(a: Array<c1?>, b: s0, c: IntArray, d: Int, e: Int): MeasureResult
}

interface s {
    val a_2: Any?
}

object b {
    fun m(vararg a: Any?): MeasureResult = throw UnsupportedOperationException("library internal stand-in")
    fun j(a: IntrinsicMeasurable): Any? = null
    fun k(a: Any?) = 0f
}

object p {
    fun b(vararg a: Any?) {}
}

class u(vararg a: Any?)
