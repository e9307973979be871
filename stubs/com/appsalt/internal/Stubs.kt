// Stand-in for R8-shortened internals of the com.appsalt ad SDK (socket connection, request dispatch); only what the library branches in src/main call.
package com.appsalt.internal

import java.net.Socket

interface j0 {
    val g: Socket?
    val f_2: Any?
    fun d(a: Throwable)
}

interface f {
    companion object {
        fun b(vararg a: Any?) {}
    }
}

interface a

interface b1

interface z2 {
    val a: A

    interface A {
        val e: Any?
    }
}
