/*
 * Keeps one title's streams and each provider's status as flows. load launches, in the view
 * model's scope, a coroutine built by i. StreamLoadTask splits the content id and resets both
 * flows. It then appends each provider's streams as the repository's flow emits them, and marks
 * that provider DONE with its stream count.
 */
package com.app.mlounge.ui.viewmodel

import androidx.compose.foundation.text.input.internal.i
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.mlounge.data.remote.model.ChqStream
import com.app.mlounge.data.repository.MediaRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The streams of one title, gathered through the providers' fan-out. */
class StreamSourceViewModel(val repository: MediaRepository) : ViewModel() {
    val streams = MutableStateFlow<List<ChqStream>>(emptyList())
    val statuses = MutableStateFlow<List<ProviderStatus>>(emptyList())

    /** [contentId] is "type/id" or "tv/id/season/episode". */
    fun load(contentId: String) {
        viewModelScope.launch(block = i(this, contentId, null, 11) as suspend CoroutineScope.() -> Unit)
    }

    companion object {
        /**
         * These names are passed to the repository, and each one gets a LOADING status row when a
         * load starts.
         */
        val PROVIDERS = setOf(
            "MultiEmbed", "Vixsrc", "Vidsrc", "Torrentio", "Vidzee", "Vidrock", "Primesrc",
            "Twoembed", "4khd", "Kmmovies", "Moviesmod", "Uhdmovies", "TorrentDL"
        )
    }
}

/** Gathers the streams of [contentId] from every provider into the view model's state. */
class StreamLoadTask(
    val viewModel: StreamSourceViewModel,
    val contentId: String,
    completion: Any?,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // For "tv/1399/2/3" the parts are tv, 1399, 2 and 3. For "movie/550", season and episode
        // fall back to 1.
        val parts = contentId.split("/")
        val names = StreamSourceViewModel.PROVIDERS
        // Cleared first so a new load does not mix its streams with those of the previous title.
        viewModel.streams.value = emptyList()
        viewModel.statuses.value = names.map { ProviderStatus(it, ProviderState.LOADING, 0) }
        try {
            // An id with no slash fails at parts[1] inside the try, so every provider row ends
            // FAILED.
            viewModel.repository.streams(parts[0], parts[1], parts.getOrNull(2)?.toIntOrNull() ?: 1, parts.getOrNull(3)?.toIntOrNull() ?: 1, names)
                .collect { result ->
                    viewModel.streams.value = viewModel.streams.value + result.streams
                    // Only the row whose name equals the result's name changes. A result under any
                    // other name still adds its streams but marks no row.
                    viewModel.statuses.value = viewModel.statuses.value.map {
                        if (it.name == result.name) ProviderStatus(it.name, ProviderState.DONE, result.streams.size) else it
                    }
                }
        } catch (e: Exception) {
            // A provider that throws ends the fan-out: the ones still loading are marked failed.
            viewModel.statuses.value = viewModel.statuses.value.map {
                if (it.state == ProviderState.LOADING) ProviderStatus(it.name, ProviderState.FAILED, 0) else it
            }
        }
    }
}
