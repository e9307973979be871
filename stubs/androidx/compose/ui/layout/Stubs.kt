// Stand-in for R8-shortened internals of Compose ui layout (measure policy, measure scope, placeable); only what the library branches in src/main call.
package androidx.compose.ui.layout

interface q0 {
    fun a(a: s0, b: List<*>, c: Long): MeasureResult
    fun b(a: s, b: List<*>, c: Int): Int
    fun e(a: s, b: List<*>, c: Int): Int
    fun g(a: s, b: List<*>, c: Int): Int
    fun h(a: s, b: List<*>, c: Int): Int
}

interface s {
    fun h0(a: Float): Int
}

interface s0 : s {
    val layoutDirection: Any?
    fun r(a: Int, b: Int, c: Map<*, *>, d: Any?): MeasureResult
}

interface c1 {
    val w: Int
    val e: Int
}
