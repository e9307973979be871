// Stand-in for an R8-shortened internal of coil (disk LRU cache); only what the library branches in src/main call.
package coil3.disk

interface d {
    val C: Any
    val H: Boolean
    val I: Boolean
    var J: Boolean
    var K: Boolean
    val E: Int
    var F: Any?
    fun a0()
    fun c0()
}
