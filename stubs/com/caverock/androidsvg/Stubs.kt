// Stand-in for an R8-shortened internal merged into androidsvg (media period lookup); only what the library branches in src/main call.
package com.caverock.androidsvg

object x1 {
    fun F(vararg a: Any?): Any? = null
}
