// Stand-in for R8-shortened internals of Retrofit (executor callback, call); only what the library branches in src/main call.
package retrofit2

interface g<T> {
    fun c(a: n<T>, b: Throwable?)
    fun h(a: n<T>, b: Response<T>?)
}

interface n<T> {
    val w: W

    interface W {
        fun w(): Boolean
    }
}
