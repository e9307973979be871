// Stand-in for R8-shortened internals merged into activity (lambda holders); only what the library branches in src/main call.
package androidx.activity

class w(a: Int, b: Any?)

class m(a: Int, b: Any?) : Runnable {
    override fun run() {}
}
