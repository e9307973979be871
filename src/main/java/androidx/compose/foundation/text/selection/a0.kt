/*
 * Picks one of two actions by e: when e is 0 it returns a value derived from w through fields of
 * x; for any other e it starts a view-model task for w and returns Unit.
 */
package androidx.compose.foundation.text.selection

import androidx.lifecycle.viewModelScope
import com.app.mlounge.ui.viewmodel.ContentViewModel
import com.app.mlounge.ui.viewmodel.ContentViewModelTask
import kotlinx.coroutines.launch

class a0(val w: Int, val e: Int, val x: Any) : () -> Any? {
    override fun invoke(): Any? = when (e) {
        0 -> ((x as v).e as androidx.compose.ui.text.j0).b.d(w)
        else -> {
            val viewModel = x as ContentViewModel
            // launch returns at once without waiting, and the task is cancelled if the view model
            // is cleared.
            viewModel.viewModelScope.launch(block = ContentViewModelTask(viewModel, w, null, 1))
            Unit
        }
    }
}
