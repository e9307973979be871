package com.app.mlounge.data.providers

import android.webkit.CookieManager
import android.webkit.WebView

object CookieHelper {
    /** Writes the WebView's cookies through, so that getCookie sees what a page just stored. */
    @JvmStatic
    fun syncCookies(url: String) {
        CookieManager.getInstance().flush()
    }
}

/** Stops and frees a WebView once its page was read. */
class WebViewCleanupTask(private val webView: WebView, private val caseId: Int) : Runnable {
    override fun run() {
        webView.stopLoading()
        webView.destroy()
    }
}
