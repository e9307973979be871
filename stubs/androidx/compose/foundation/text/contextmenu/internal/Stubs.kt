// Stand-in for R8-shortened internals of Compose foundation text context menu (action mode, merged no-op helpers); only what the library branches in src/main call.
package androidx.compose.foundation.text.contextmenu.internal

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View

object t {
    fun B() {}
    fun D() {}
}

interface i {
    val a_2: View
    val h: Any?
}

interface e

interface f {
    fun close()
}

class o(a: e) : ActionMode.Callback {
    override fun onCreateActionMode(m: ActionMode, u: Menu) = false
    override fun onPrepareActionMode(m: ActionMode, u: Menu) = false
    override fun onActionItemClicked(m: ActionMode, i: MenuItem) = false
    override fun onDestroyActionMode(m: ActionMode) {}
}
