// Stand-in for an R8-shortened internal of Compose ui scroll capture; only what the library branches in src/main call.
package androidx.compose.ui.scrollcapture

interface d {
    companion object {
        fun a(vararg a: Any?): Any? = null
    }
}
