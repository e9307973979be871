// Stand-in for R8-shortened internals of DataStore core (data states); only what the first commit's library branches call.
package androidx.datastore.core

interface f1

interface c : f1 {
    val a: Int
}
