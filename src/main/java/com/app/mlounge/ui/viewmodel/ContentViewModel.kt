/*
 * Holds the genre list, the chosen genre's index and that genre's titles as state flows. Genres
 * are loaded once, when the view model is created. ContentViewModelTask, run with an index, marks
 * that genre as selected and replaces the titles with the first page of a search filtered by that
 * genre. A failing call leaves an empty list and is not thrown on.
 */
package com.app.mlounge.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.mlounge.data.remote.model.HiAnimeItem
import com.app.mlounge.data.repository.MediaRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The home screen's content: the anime genres, and the titles of the genre chosen by its index. */
class ContentViewModel(val repository: MediaRepository) : ViewModel() {
    val genres = MutableStateFlow<List<String>>(emptyList())
    /**
     * -1 means no genre has been chosen; it changes only after a task finds a genre at its index.
     */
    val selected = MutableStateFlow(-1)
    val items = MutableStateFlow<List<HiAnimeItem>>(emptyList())

    init {
        viewModelScope.launch {
            genres.value = try { repository.getGenres().data?.genres.orEmpty() } catch (e: Exception) { emptyList() }
        }
    }
}

/** Loads the titles of the genre at [index]. */
class ContentViewModelTask(
    val viewModel: ContentViewModel,
    val index: Int,
    completion: Any?,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An index outside the list, such as any index before the genres arrive, returns without
        // changing selected or items.
        val genre = viewModel.genres.value.getOrNull(index) ?: return
        viewModel.selected.value = index
        viewModel.items.value = try {
            viewModel.repository.searchAnime("", 1, null, genre).data?.animes.orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
