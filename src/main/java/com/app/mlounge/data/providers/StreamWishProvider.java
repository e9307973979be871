package com.app.mlounge.data.providers;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Stream provider that sends a desktop browser User-Agent, unlike the mobile one used by
 * MultiEmbedProvider.
 */
public final class StreamWishProvider implements StreamProvider {
    public final okhttp3.x client;

    public StreamWishProvider(okhttp3.x client) {
        this.client = client;
    }

    @Override
    public final Object fetchStreams(String tmdbId, String type, Integer season, Integer episode, kotlin.coroutines.d continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(),
                new androidx.compose.foundation.relocation.g(type, season, episode, tmdbId, this, null, 2), continuation);
    }

    /**
     * Unlike MultiEmbedProvider.fetchPage, network exceptions are not caught here and reach the
     * caller. Null means only that response.L was false or that there was no body. The response is
     * closed on both paths.
     */
    public static final String fetchBody(StreamWishProvider provider, String url) {
        androidx.compose.runtime.internal.c requestBuilder = new androidx.compose.runtime.internal.c(12);
        requestBuilder.L(url);
        requestBuilder.C("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
        okhttp3.z request = new okhttp3.z(requestBuilder);
        okhttp3.e0 response = new okhttp3.internal.connection.m(provider.client, request, false).e();
        String body;
        try {
            body = null;
            if (response.L) {
                okhttp3.h0 responseBody = response.B;
                if (responseBody != null) {
                    body = responseBody.E();
                }
            }
        } catch (Throwable t) {
            // close the response, keeping the failure as the primary error
            com.google.firebase.b.c(response, t);
            throw t;
        }
        response.close();
        return body;
    }

    static {
        androidx.media3.common.audio.h.Q(new String[]{"streamwish", "filelions", "luluvdoo"});
    }
}
