/*
 * Holds one instance of each repository, store and API the screens use. All of them share the
 * single HTTP client, and the same container is handed out on every call after the first.
 */
package com.app.mlounge.ui

import android.content.Context
import com.app.mlounge.data.iptv.IptvPlaylistStore
import com.app.mlounge.data.iptv.VavooProvider
import com.app.mlounge.data.local.prefs.PrefsKeys
import com.app.mlounge.data.remote.api.NtvApi
import com.app.mlounge.data.remote.ntv.NtvExtractorState
import com.app.mlounge.data.repository.MediaRepository
import com.app.mlounge.data.repository.TmdbRepository
import okhttp3.OkHttpClient

/** The app's shared objects, built once with one client; [instance] can be set before the app starts. */
class AppContainer(context: Context, val client: OkHttpClient = OkHttpClient()) {
    val mediaRepository = MediaRepository(client)
    val tmdbRepository = TmdbRepository(client)
    val playlists = IptvPlaylistStore(context)
    val vavoo = VavooProvider(client)
    val ntvApi = NtvApi.create(client)
    val ntvExtractor = NtvExtractorState(client)
    val prefs = PrefsKeys(context)

    companion object {
        var instance: AppContainer? = null

        // Built from the application context, so the container holds no activity even though it
        // outlives every screen. An instance that is already set is returned and never rebuilt.
        fun get(context: Context): AppContainer = instance ?: AppContainer(context.applicationContext).also { instance = it }
    }
}
