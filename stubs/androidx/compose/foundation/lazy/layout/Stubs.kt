// Stand-in for an R8-shortened internal merged into Compose foundation lazy layout (key-value store); only what the library branches in src/main call.
package androidx.compose.foundation.lazy.layout

interface b1 {
    fun q(a: String?, b: String?)
}
