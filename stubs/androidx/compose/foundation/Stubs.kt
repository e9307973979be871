// Stand-in for an R8-shortened internal merged into Compose foundation (table observer lambda); only what the library branches in src/main call.
package androidx.compose.foundation

class l0(vararg a: Any?)
