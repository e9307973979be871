// Stand-in for R8-shortened internals of Compose foundation text context menu (action mode, classifier requests); only what the first commit's library branches call.
package androidx.compose.foundation.text.contextmenu.internal

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.textclassifier.TextClassificationContext
import android.view.textclassifier.TextSelection

object t {
    fun B() {}
    fun D() {}
    fun n(a: CharSequence, b: Int, c: Int): TextSelection.Request.Builder = throw UnsupportedOperationException("library internal stand-in")
    fun j(a: String, b: String): TextClassificationContext.Builder = throw UnsupportedOperationException("library internal stand-in")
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
