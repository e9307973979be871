// Stand-in for R8-shortened internals of the Kotlin standard library (Ref holders); only what the library branches in src/main call.
package kotlin.jvm.internal

interface v

interface y
