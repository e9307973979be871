// Stand-in for an R8-shortened internal merged into the Kotlin standard library (emoji load callback); only what the first commit's library branches call.
package kotlin.math

interface a {
    fun r(a: Throwable)
}
