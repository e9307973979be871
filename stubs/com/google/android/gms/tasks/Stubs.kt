// Stand-in for an R8-shortened internal of Play services tasks (task completion source); only what the library branches in src/main call.
package com.google.android.gms.tasks

interface j<T> {
    fun b(a: T)
}
