// Stand-in for an R8-shortened internal of Compose ui-geometry (packed Offset); only what the first commit's library branches call.
package androidx.compose.ui.geometry

class b(val a_2: Long)
