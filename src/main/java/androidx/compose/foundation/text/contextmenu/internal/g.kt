package androidx.compose.foundation.text.contextmenu.internal

import android.content.Context
import android.content.Intent
import android.media.AudioTrack
import android.os.Handler
import android.util.Log
import android.view.ActionMode
import android.view.AttachedSurfaceControl
import android.view.SurfaceView
import android.window.SurfaceSyncGroup

import androidx.media3.common.r0
import androidx.media3.common.u0
import androidx.media3.exoplayer.audio.n0
import androidx.media3.exoplayer.b0
import androidx.media3.exoplayer.p0

import com.app.mlounge.data.iptv.IptvHelper
import com.caverock.androidsvg.x1
import com.google.common.collect.d0
import com.google.common.collect.h0
import com.google.firebase.crashlytics.internal.model.t1
import com.google.firebase.messaging.FirebaseMessagingService

import io.hopmonsdk.data.FontLoader

import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor

import retrofit2.o0

/**
 * A Runnable holding three captured values. caseId selects which task run() performs.
 */
class g(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val caseId: Int
) : Runnable {

    override fun run() {
        when (caseId) {
            0 -> {
                val view = first as i
                val actionModeCallback = second as e
                val textMenu = third as f?
                val actionMode: ActionMode? = view.a_2.startActionMode(o(actionModeCallback), 1)
                kotlin.jvm.internal.l.a(view.h, actionMode)
                // A null mode means no menu was shown, so the text menu is closed to match.
                if (actionMode == null) {
                    textMenu!!.close()
                }
            }
            1 -> {
                val loader = first as FontLoader
                val callback = second as kotlin.math.a
                val initializeExecutor = third as ThreadPoolExecutor
                try {
                    // A missing provider becomes an exception so that the catch below reports it
                    // through the callback.
                    val results = t1.H(loader.context) ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = results.b_2 as androidx.emoji2.text.s
                    // The executor is assigned under the loader's own lock.
                    synchronized(metadataLoader.y) {
                        metadataLoader.A = initializeExecutor
                    }
                    (results.b_2 as androidx.emoji2.text.i).a(androidx.emoji2.text.l(callback, initializeExecutor))
                } catch (e: Throwable) {
                    // On failure the callback is told, and the executor is shut down because no
                    // load will use it.
                    callback.r(e)
                    initializeExecutor.shutdown()
                }
            }
            2 -> {
                val defaultMediaSourceFactory = first as p0
                val adaptiveMediaSourceFactory = second as d0<*>
                val mediaSourceFactory = third as androidx.media3.exoplayer.source.d0?
                val collector = defaultMediaSourceFactory.c
                val adsLoader = adaptiveMediaSourceFactory.g()
                val tracker = collector.y
                val currentPlayer: r0 = collector.B
                tracker.b_2 = h0.p(adsLoader)

                // With an empty list, e_2 and f keep whatever values they held before.
                if (!adsLoader.isEmpty()) {
                    tracker.e_2 = adsLoader[0] as androidx.media3.exoplayer.source.d0
                    tracker.f = mediaSourceFactory!!
                }

                // d_2 is computed only once, and later runs keep the first value.
                if (tracker.d_2 == null) {
                    tracker.d_2 = x1.F(
                        currentPlayer,
                        tracker.b_2 as h0<*>?,
                        tracker.e_2 as androidx.media3.exoplayer.source.d0?,
                        tracker.a_2 as u0?
                    )
                }

                tracker.m0((currentPlayer as b0).l())
            }
            3 -> {
                val audioTrack = first as AudioTrack
                val handler = second as Handler
                val listener = third as androidx.media3.common.util.n?
                try {
                    // The finally block posts the listener and updates the counter even if flush
                    // or release throws.
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // A handler whose thread has died cannot run the post, so it is skipped.
                    if (handler.looper.thread.isAlive) {
                        handler.post(androidx.activity.m(18, listener))
                    }
                    // The counter is shared under this lock. The run that brings it to zero shuts
                    // down the shared executor and clears the field.
                    synchronized(androidx.media3.exoplayer.audio.b0.s) {
                        androidx.media3.exoplayer.audio.b0.u--
                        if (androidx.media3.exoplayer.audio.b0.u == 0) {
                            val executor: ExecutorService = androidx.media3.exoplayer.audio.b0.t
                            executor.shutdown()
                            androidx.media3.exoplayer.audio.b0.t = null
                        }
                    }
                }
            }
            4 -> {
                val n0 = first as n0
                val surfaceView = second as SurfaceView
                val newSurface = third as androidx.activity.m
                val rootSurfaceControl: AttachedSurfaceControl? = surfaceView.rootSurfaceControl
                // Without a root surface control nothing is synchronized, and newSurface never
                // runs.
                if (rootSurfaceControl != null) {
                    val surfaceSyncGroup: SurfaceSyncGroup = androidx.compose.foundation.text.input.internal.k.n()

                    n0.e = surfaceSyncGroup

                    val y = surfaceSyncGroup.add(rootSurfaceControl,
                        androidx.compose.ui.platform.j(1))

                    IptvHelper.checkState(y)
                    // newSurface runs only after the root is added to the group, so its change
                    // falls inside that sync.
                    newSurface.run()

                    androidx.media3.exoplayer.analytics.k.t(rootSurfaceControl, androidx.media3.common.d.h())
                }
            }
            5 -> {
                val crashlytics = first as com.google.firebase.crashlytics.internal.common.p
                val key = second as String?
                val value = third as String?
                val customLog = crashlytics.g
                try {
                    (customLog.d_2.d_2 as androidx.compose.foundation.lazy.layout.b1).q(key, value)
                } catch (e: IllegalArgumentException) {
                    val context: Context? = customLog.a_2
                    // Flag 2 is ApplicationInfo.FLAG_DEBUGGABLE. Debuggable builds rethrow, while
                    // other builds log and drop the pair.
                    if (context != null && (context.applicationInfo.flags and 2) != 0) {
                        throw e
                    }
                    Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null)
                }
            }
            6 -> {
                val firebaseMessagingService = first as FirebaseMessagingService
                val intent = second as Intent?
                val task = third as com.google.android.gms.tasks.j<Any?>
                try {
                    firebaseMessagingService.b(intent)
                } finally {
                    // The task is completed with null even when handling throws, so waiters are
                    // always released; the exception still propagates.
                    task.b(null)
                }
            }
            7 -> {
                val remoteViewsCompositionInfo = first as com.google.firebase.crashlytics.internal.c

                val executorCallback = second as retrofit2.g<Any?>
                val response = third as o0<Any?>?
                val call = remoteViewsCompositionInfo.x as retrofit2.n<Any?>
                // When call.w.w() is true, the callback gets an IOException("Canceled") in place
                // of the response.
                if (call.w.w()) {
                    executorCallback.c(call, IOException("Canceled"))
                } else {
                    executorCallback.h(call, response)
                }
            }
            else -> {
                // The throwable is handed to the failure callback unchanged, including null.
                val remoteViewsCompositionInfo = first as com.google.firebase.crashlytics.internal.c

                val executorCallback = second as retrofit2.g<Any?>
                val throwable = third as Throwable?
                executorCallback.c(remoteViewsCompositionInfo.x as retrofit2.n<Any?>, throwable)
            }
        }
    }
}
