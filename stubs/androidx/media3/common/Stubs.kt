// Stand-in for R8-shortened internals of media3 common (player, timeline, API helper); only what the first commit's library branches call.
package androidx.media3.common

interface r0

interface u0

object d {
    fun h(): Any? = null
}
