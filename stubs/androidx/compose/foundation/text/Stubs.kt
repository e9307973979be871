// Stand-in for R8-shortened internals of Compose foundation text (gesture state and its suspend lambda); only what the library branches in src/main call.
package androidx.compose.foundation.text

interface w0

class y(vararg a: Any?)
