// Stand-in for an R8-shortened internal merged into activity-compose (suspend lambda holder); only what the library branches in src/main call.
package androidx.activity.compose

class p(a: Any?, b: Any?, c: Any?, d: Int = 0)
