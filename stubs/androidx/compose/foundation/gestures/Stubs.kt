// Stand-in for an R8-shortened internal of Compose foundation gestures (frame lambda); only what the library branches in src/main call.
package androidx.compose.foundation.gestures

class w1(vararg a: Any?)
