// Stand-in for an R8-shortened internal of Compose ui (session holder); only what the library branches in src/main call.
package androidx.compose.ui

class u(val a: kotlinx.coroutines.Job, val b: Any?)
