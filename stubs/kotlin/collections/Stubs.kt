// Stand-in for an R8-shortened internal of the Kotlin standard library (the empty map); only what the first commit's library branches call.
package kotlin.collections

object v {
    val e: Map<Any?, Any?> = emptyMap()
}
