package com.app.mlounge.data.providers;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Stream provider that sends a desktop browser User-Agent, unlike the mobile one used by
 * MultiEmbedProvider.
 */
public final class StreamWishProvider implements StreamProvider {
    public final okhttp3.OkHttpClient client;

    public StreamWishProvider(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final Object fetchStreams(String tmdbId, String type, Integer season, Integer episode, kotlin.coroutines.Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(),
                new androidx.compose.foundation.relocation.g(type, season, episode, tmdbId, this, null, 2), continuation);
    }

    /**
     * Unlike MultiEmbedProvider.fetchPage, network exceptions are not caught here and reach the
     * caller. Null means only that response.isSuccessful() was false or that there was no body. The response is
     * closed on both paths.
     */
    public static final String fetchBody(StreamWishProvider provider, String url) throws java.io.IOException {
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
        okhttp3.Request request = requestBuilder.build();
        okhttp3.Response response = provider.client.newCall(request).execute();
        String body;
        try {
            body = null;
            if (response.isSuccessful()) {
                okhttp3.ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    body = responseBody.string();
                }
            }
        } catch (Throwable t) {
            // close the response, keeping the failure as the primary error
            kotlin.io.CloseableKt.closeFinally(response, t);
            throw t;
        }
        response.close();
        return body;
    }

    /** The hosts whose player pages carry Primesrc's streams. */
    public static final java.util.List hosts = kotlin.collections.CollectionsKt.listOf(new String[]{"streamwish", "filelions", "luluvdoo"});
}
