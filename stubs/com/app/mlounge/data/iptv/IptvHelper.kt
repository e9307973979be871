// Stand-in for library code R8 moved under an app name: Compose foundation's pointer awaits (down, tap, drag, long press); only what the library branches in src/main call.
package com.app.mlounge.data.iptv

object IptvHelper {
    fun awaitDown(a: Any?, c: Any?): Any? = null
    fun awaitTap(a: Any?, b: Any?, d: Any?, c: Any?): Any? = null
    fun awaitDrag(a: Any?, b: Any?, d: Any?, e: Any?, c: Any?): Any? = null
    fun awaitLongPress(a: Any?, b: Any?, d: Any?, t: Long, c: Any?): Any? = null
}
