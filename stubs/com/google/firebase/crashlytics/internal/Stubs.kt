// Stand-in for an R8-shortened internal merged into Firebase Crashlytics (callback holder); only what the library branches in src/main call.
package com.google.firebase.crashlytics.internal

interface c {
    val x: Any?
}
