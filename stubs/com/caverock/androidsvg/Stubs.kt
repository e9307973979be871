// Stand-in for an R8-shortened internal merged into androidsvg (media period lookup); only what the first commit's library branches call.
package com.caverock.androidsvg

object x1 {
    fun F(vararg a: Any?): Any? = null
}
