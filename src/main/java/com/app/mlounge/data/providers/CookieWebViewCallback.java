package com.app.mlounge.data.providers;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Receives the page source from the WebView and resumes the waiting coroutine with the HTML and
 * the cookies for cookieUrl.
 */
public final class CookieWebViewCallback implements ValueCallback {
    public final CancellableContinuationImpl continuation;
    public final String cookieUrl;
    public final AtomicBoolean resumed;
    public final WebView webView;

    public CookieWebViewCallback(AtomicBoolean resumed, String cookieUrl, WebView webView, CancellableContinuationImpl continuation) {
        this.resumed = resumed;
        this.cookieUrl = cookieUrl;
        this.webView = webView;
        this.continuation = continuation;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String text;
        String raw = (String) value;
        // The shared flag makes sure the continuation resumes at most once, even if this callback
        // fires again or another path has already resumed it.
        if (this.resumed.compareAndSet(false, true)) {
            if (raw == null || (text = kotlin.text.StringsKt.trim(raw, new char[]{'\"'})) == null) {
                text = "";
            }
            // undo the JavaScript string escaping of the page source
            String withLt = kotlin.text.StringsKt.replace(text, "\\u003C", "<", false);
            String withGt = kotlin.text.StringsKt.replace(withLt, "\\u003E", ">", false);
            String withQuotes = kotlin.text.StringsKt.replace(withGt, "\\\"", "\"", false);
            String html = kotlin.text.StringsKt.replace(kotlin.text.StringsKt.replace(withQuotes, "\\/", "/", false), "\\n", "\n", false);
            String url = this.cookieUrl;
            // Cookies are synced before they are read, so that getCookie sees what the WebView
            // just stored. A missing cookie becomes an empty string.
            CookieHelper.syncCookies(url);
            String cookies = "";
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                cookies = cookie;
            }
            WebView view = this.webView;
            // Cleanup is posted to the WebView's own thread rather than done inline.
            view.post(new WebViewCleanupTask(view, 0));
            // A blank page resumes with null instead of an empty result.
            if (!kotlin.text.StringsKt.isBlank(html)) {
                this.continuation.resumeWith(new WebPageResult(html, cookies));
            } else {
                this.continuation.resumeWith(null);
            }
        }
    }
}
