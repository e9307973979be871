// Stand-in for an R8-shortened internal merged into Compose ui res (exception); only what the first commit's library branches call.
package androidx.compose.ui.res

class e(a: Int) : Exception()
