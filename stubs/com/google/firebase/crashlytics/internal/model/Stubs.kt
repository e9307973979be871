// Stand-in for an R8-shortened internal merged into Firebase Crashlytics model (font request helper); only what the library branches in src/main call.
package com.google.firebase.crashlytics.internal.model

interface t1 {
    companion object {
        fun H(a: Any?): H? = null
    }

    interface H {
        val b_2: Any?
    }
}
