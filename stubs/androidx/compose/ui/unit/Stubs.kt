// Stand-in for R8-shortened internals of Compose ui-unit (Constraints readers and builder, IntRect); only what the first commit's library branches call.
package androidx.compose.ui.unit

object a {
    fun g(a: Long) = 0
    fun h(a: Long) = 0
    fun i(a: Long) = 0
    fun j(a: Long) = 0
}

object b {
    fun a(a: Int, b: Int, c: Int, d: Int) = 0L
}

class k(vararg a: Int)
