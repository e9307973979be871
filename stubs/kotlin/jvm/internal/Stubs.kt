// Stand-in for R8-shortened internals of the Kotlin standard library (Ref holders); only what the first commit's library branches call.
package kotlin.jvm.internal

interface v

interface y
