// Stand-in for R8-shortened internals of Compose animation-core (Animatable, specs, transition state and lambdas); only what the library branches in src/main call.
package androidx.compose.animation.core

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class p

class k1

interface m

interface k0

interface d {
    val e_2: MutableState<Any?>
    fun d(): Any?

    companion object {
        fun c(a: d, b: Any?, c: Any?) {}
    }
}

interface h1 {
    val x: State<Any?>
    val C: MutableFloatState
    val z: Any?
    val F: Any?
}

interface e2 {
    val l_2: State<Any?>
}

object u0 {
    fun a(a: Any?, b: Any?) {}
}

object e {
    fun m(a: Int): Any? = null
    fun d(vararg a: Any?) {}
}

class i0(vararg a: Any?)

class j0(a: Int, b: Any?)

class a1(vararg a: Any?)

class c1(vararg a: Any?)
