// Stand-in for R8-shortened internals of Guava collect (immutable list); only what the first commit's library branches call.
package com.google.common.collect

interface d0<T> {
    fun g(): List<Any?>
}

interface h0<T> {
    companion object {
        fun p(a: Any?): Any? = null
    }
}
