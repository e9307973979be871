// Stand-in for R8-shortened internals of DataStore preferences core (preferences, key); only what the first commit's library branches call.
package androidx.datastore.preferences.core

interface a {
    fun a(): Map<*, *>
}

interface d {
    val a: String
}
