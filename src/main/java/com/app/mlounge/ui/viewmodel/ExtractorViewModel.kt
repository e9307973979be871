package com.app.mlounge.ui.viewmodel

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.text.input.internal.i
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.mlounge.data.providers.WebPageResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Reads a player page in a WebView ([androidx.room.coroutines.e]) and finds the stream in it. */
class ExtractorViewModel(val context: Context) : ViewModel() {
    val loading = MutableStateFlow(false)
    val page = MutableStateFlow<WebPageResult?>(null)
    val streamUrl = MutableStateFlow<String?>(null)

    /** The WebView reading the current page, freed with the view model. */
    var webView: WebView? = null

    override fun onCleared() {
        webView?.destroy()
    }

    fun extract(url: String) {
        viewModelScope.launch(block = i(this, url, null, 12) as suspend CoroutineScope.() -> Unit)
    }
}
