// Stand-in for an R8-shortened internal of Firebase Crashlytics common (core with its custom keys); only what the library branches in src/main call.
package com.google.firebase.crashlytics.internal.common

import android.content.Context

interface p {
    val g: G

    interface G {
        val a_2: Context?
        val d_2: D
    }

    interface D {
        val d_2: Any?
    }
}
