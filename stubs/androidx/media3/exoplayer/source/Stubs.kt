// Stand-in for an R8-shortened internal of media3 exoplayer source (media period id); only what the first commit's library branches call.
package androidx.media3.exoplayer.source

interface d0
