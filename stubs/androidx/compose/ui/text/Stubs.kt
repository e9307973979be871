// Stand-in for R8-shortened internals of Compose ui-text (TextRange, layout result); only what the library branches in src/main call.
package androidx.compose.ui.text

class l0(a: Long) {
    companion object {
        fun e(a: Long) = 0
        fun f(a: Long) = 0
    }
}

object d0 {
    fun b(a: Int, b: Int) = 0L
}

interface j0 {
    val b: B

    interface B {
        fun d(a: Int): Any?
    }
}
