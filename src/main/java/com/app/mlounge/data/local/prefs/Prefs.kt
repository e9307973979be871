/*
 * Declares the app's single settings DataStore and the keys read from it. PrefsKeys exposes two
 * boolean settings as flows and offers one setter for any boolean key. The playlist store reads
 * and writes the joined list key in the same DataStore.
 */
package com.app.mlounge.data.local.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's settings, kept in DataStore. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/** The subtitle style and choice that the player keeps. */
object PlayerPreferenceKeys {
    // These are only keys; each reader supplies its own default for an unset value.
    val SUBTITLE_SIZE = floatPreferencesKey("subtitle_size")
    val SUBTITLE_COLOR = intPreferencesKey("subtitle_color")
    val SUBTITLE_BACKGROUND = intPreferencesKey("subtitle_background")
    val AUTO_SUBTITLES = booleanPreferencesKey("auto_subtitles")
}

/** The user's preferences as flows, and their setters. */
class PrefsKeys(private val context: Context) {
    /**
     * An unset key reads as false, and each flow emits again on every edit to the store, even an
     * edit to a different key.
     */
    val showVideos: Flow<Boolean> = context.dataStore.data.map { it[SHOW_VIDEOS] ?: false }
    val showNsfw: Flow<Boolean> = context.dataStore.data.map { it[SHOW_NSFW] ?: false }

    suspend fun set(key: Preferences.Key<Boolean>, value: Boolean) {
        // edit applies the change atomically and suspends until it has been written.
        context.dataStore.edit { it[key] = value }
    }

    companion object {
        /**
         * These strings are the stored key names, so renaming one leaves values saved under the
         * old name unread.
         */
        val SHOW_VIDEOS = booleanPreferencesKey("show_videos")
        val SHOW_NSFW = booleanPreferencesKey("show_nsfw")

        /** The keys of the saved playlists, joined by commas. */
        val joinedListKey = stringPreferencesKey("joined_lists")
    }
}
