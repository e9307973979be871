// Stand-in for an R8-shortened internal merged into Compose ui res (exception); only what the library branches in src/main call.
package androidx.compose.ui.res

class e(a: Int) : Exception()
