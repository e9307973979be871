// Stand-in for an R8-shortened internal of Compose ui-graphics (rect conversion); only what the library branches in src/main call.
package androidx.compose.ui.graphics

object y {
    fun z(a: Any?): Any? = null
}
