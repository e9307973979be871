package com.app.mlounge.data.providers;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Stream source that is consulted like the others through StreamProvider.
 */
public final class FallbackProvider implements StreamProvider {

    public final okhttp3.OkHttpClient client;

    public FallbackProvider(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final Object fetchStreams(String tmdbId, String type, Integer season, Integer episode, kotlin.coroutines.Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(),
                new androidx.compose.foundation.relocation.g(type, season, episode, tmdbId, this, null, 6), continuation);
    }
}
