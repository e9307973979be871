// Stand-in for an R8-shortened internal of navigation (back stack entry and its destination); only what the first commit's library branches call.
package androidx.navigation

interface i {
    val w: W

    interface W {
        val e_2: String?
    }
}
