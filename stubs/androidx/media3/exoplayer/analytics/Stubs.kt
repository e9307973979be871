// Stand-in for an R8-shortened internal of media3 exoplayer analytics (API helper); only what the first commit's library branches call.
package androidx.media3.exoplayer.analytics

object k {
    fun t(a: Any?, b: Any?) {}
}
