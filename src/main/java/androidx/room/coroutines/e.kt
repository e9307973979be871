/*
 * Reads a web page for the extractor and stores what it finds. The block marks the view model as
 * loading, then loads the address in a WebView on the main thread. It suspends until the page's
 * callback resumes it, then stores the page and the stream address found in the page's source. The
 * WebView stays on the view model, so loading stays true for the whole read.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package androidx.room.coroutines

import android.annotation.SuppressLint
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import com.app.mlounge.data.providers.CookieWebViewCallback
import com.app.mlounge.data.providers.ProviderUtils
import com.app.mlounge.data.providers.WebPageResult
import com.app.mlounge.ui.viewmodel.ExtractorViewModel
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/** Merged suspend block; it reads a page in a WebView for the extractor. */
class e(val first: Any?, val second: Any?, completion: Any?, val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = first as ExtractorViewModel
        val url = second as String
        // Set before the read starts; the finally block clears it again even when the read throws
        // or the block is cancelled.
        viewModel.loading.value = true
        try {
            // WebView must be created and driven on the main thread, so only the read switches
            // dispatchers, and the results are written back on the caller's context.
            val page = withContext(Dispatchers.Main) { readPage(viewModel, url) }
            viewModel.page.value = page
            // A null page leaves the stream address null as well.
            viewModel.streamUrl.value = page?.html?.let { ProviderUtils.findStreamUrl(it) }
        } finally {
            viewModel.loading.value = false
        }
    }

    // Loads the page and, once it finished, hands its source to CookieWebViewCallback, which resumes with the page.
    @SuppressLint("SetJavaScriptEnabled")
    private suspend fun readPage(viewModel: ExtractorViewModel, url: String): WebPageResult? =
        suspendCancellableCoroutine { continuation ->
            val webView = WebView(viewModel.context)
            viewModel.webView = webView
            webView.settings.javaScriptEnabled = true
            // onPageFinished can fire more than once for one load, so this one flag is shared by
            // every callback created below.
            val resumed = AtomicBoolean(false)
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, finishedUrl: String?) {
                    view.evaluateJavascript(
                        "document.documentElement.outerHTML",
                        CookieWebViewCallback(resumed, url, view, continuation as CancellableContinuationImpl<*>) as ValueCallback<String>
                    )
                }
            }
            webView.loadUrl(url)
        }
}
