package com.app.mlounge.ui.viewmodel

import android.content.Context
import androidx.compose.animation.core.f
import androidx.compose.foundation.text.z
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.mlounge.data.remote.model.ChqStream
import com.app.mlounge.data.remote.model.GamePlatform
import com.app.mlounge.data.repository.MediaRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Gathers an anime episode's sources server by server, and downloads ROMs. */
class MediaViewModel(val repository: MediaRepository, val context: Context) : ViewModel() {
    val progress = MutableStateFlow(0f)
    val loading = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)

    /** Starts the sources fetch of [f] (through [z]) for each server; each adds to [state] as it ends. */
    fun loadServerSources(state: MediaState, servers: List<ServerOption>) {
        state.statusFlow.value = servers.map { ProviderStatus(it.name + " (" + it.category.uppercase() + ")", ProviderState.LOADING, 0) }
        val collected = ArrayList<ChqStream>()
        for (server in servers) {
            viewModelScope.launch(block = z(server, state, collected, null, 4) as suspend CoroutineScope.() -> Unit)
        }
    }

    /** Downloads a ROM to files/roms (through [f]); [onDone] gets whether it worked. */
    fun downloadRom(platform: GamePlatform, romName: String, onDone: (Boolean) -> Unit = {}) {
        error.value = null
        viewModelScope.launch { f(this@MediaViewModel, platform, romName, onDone, 16).invoke(null) }
    }
}
