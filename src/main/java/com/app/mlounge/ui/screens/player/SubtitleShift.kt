package com.app.mlounge.ui.screens.player

import android.content.Context
import android.net.Uri
import androidx.compose.animation.core.f
import androidx.compose.foundation.text.input.internal.i
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Moves every SRT time stamp by [offsetMs] (none goes below zero). */
fun shiftSubtitles(srt: String, offsetMs: Long): String =
    Regex("(\\d{2}):(\\d{2}):(\\d{2}),(\\d{3})").replace(srt) { match ->
        val (hours, minutes, seconds, millis) = match.destructured
        val total = maxOf(0L, ((hours.toLong() * 60 + minutes.toLong()) * 60 + seconds.toLong()) * 1000 + millis.toLong() + offsetMs)
        String.format("%02d:%02d:%02d,%03d", total / 3600000, total / 60000 % 60, total / 1000 % 60, total % 1000)
    }

/** The text of a subtitle file, read off the main thread through [f] and [i], or null. */
suspend fun loadSubtitleText(context: Context, track: SubtitleTrack): String? {
    val text = mutableStateOf<Any?>(null)
    f(text, PlayerSubtitleSource(track.url, track.isLocal), context).invoke(null)
    return text.value as String?
}

/** Writes the shifted copy of a subtitle text as the cache's sub_offset.srt through [i]. */
suspend fun writeShiftedSubtitle(context: Context, text: String, delayMs: Long): File = withContext(Dispatchers.IO) {
    (i(context, shiftSubtitles(text, delayMs), null, 15) as suspend (Any?) -> Any?).invoke(null) as File
}

/** [track] moved by [delayMs]: its text shifted into sub_offset.srt; the track itself when there is no delay or no text. */
suspend fun shiftedSubtitle(context: Context, track: SubtitleTrack, delayMs: Long): SubtitleTrack {
    if (delayMs == 0L) return track
    val text = loadSubtitleText(context, track) ?: return track
    return track.copy(url = Uri.fromFile(writeShiftedSubtitle(context, text, delayMs)).toString(), isLocal = true)
}
