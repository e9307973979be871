// Stand-in for R8-shortened internals of lifecycle (observer, registry, state); only what the first commit's library branches call.
package androidx.lifecycle

interface q {
    val e: Any?
}

interface x {
    val d: o
    fun a(a: q)
}

enum class o { INITIALIZED }
