// Stand-in for an R8-shortened internal merged into Compose foundation (table observer lambda); only what the first commit's library branches call.
package androidx.compose.foundation

class l0(vararg a: Any?)
