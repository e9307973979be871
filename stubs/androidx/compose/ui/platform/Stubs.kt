// Stand-in for R8-shortened internals of Compose ui platform (input session, sync runnable); only what the library branches in src/main call.
package androidx.compose.ui.platform

interface o0

class j(a: Int) : Runnable {
    override fun run() {}
}
