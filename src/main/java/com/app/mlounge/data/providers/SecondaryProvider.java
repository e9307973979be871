/*
 * Runs a stream lookup for a title on the IO dispatcher through withContext, so the caller's
 * thread does not block. The lookup object receives this provider and the request parameters, and
 * fetchStreams returns through the continuation as a Kotlin suspending call.
 */
package com.app.mlounge.data.providers;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class SecondaryProvider implements StreamProvider {
    public final okhttp3.OkHttpClient client;
    public final ProviderSource source;

    public SecondaryProvider(okhttp3.OkHttpClient client, ProviderSource source) {
        this.client = client;
        this.source = source;
    }

    @Override
    public final Object fetchStreams(String tmdbId, String mediaType, Integer season, Integer episode, kotlin.coroutines.Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(),
                new androidx.compose.animation.core.z0(this, tmdbId, mediaType, season, episode, null, 10), continuation);
    }
}
