// Stand-in for an R8-shortened internal of media3 extractor (merged no-op helpers); only what the library branches in src/main call.
package androidx.media3.extractor.mp4

object k {
    fun f() {}
    fun p() {}
}
