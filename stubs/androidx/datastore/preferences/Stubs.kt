// Stand-in for an R8-shortened internal of DataStore preferences (the shared all-keys marker); only what the first commit's library branches call.
package androidx.datastore.preferences

object j {
    val a: Any? = null
}
