// Stand-in for R8-shortened internals of emoji2 (font metadata loader, load callback); only what the library branches in src/main call.
package androidx.emoji2.text

interface s {
    val y: Any
    var A: Any?
}

interface i {
    fun a(a: l)
}

class l(a: Any?, b: Any?)
