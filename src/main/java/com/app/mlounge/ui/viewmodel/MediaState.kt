package com.app.mlounge.ui.viewmodel

import com.app.mlounge.data.remote.model.ChqStream
import com.app.mlounge.data.repository.MediaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient

/** A server of an anime episode: its name as the sources API takes it, and its category. */
data class ServerOption(val name: String, val category: String)

enum class ProviderState { LOADING, DONE, FAILED }

/** How one provider (or anime server) of a title is doing, and how many streams it gave. */
data class ProviderStatus(val name: String, val state: ProviderState, val count: Int)

/** The streams of one title being gathered: [episodeId] is the episode as the sources API takes it. */
class MediaState(val repository: MediaRepository, val episodeId: String, val httpClient: OkHttpClient = repository.client) {
    val streamsFlow = MutableStateFlow<List<ChqStream>>(emptyList())
    val statusFlow = MutableStateFlow<List<ProviderStatus>>(emptyList())
}
