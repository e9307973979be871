// Stand-in for an R8-shortened internal of media3 common util (listener); only what the library branches in src/main call.
package androidx.media3.common.util

interface n
