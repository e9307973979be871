/*
 * Runs one of nine unrelated background tasks, picked by caseId, with its inputs passed untyped in
 * first, second and third and cast back inside the matching branch. The branches are: start a
 * floating action mode; load emoji metadata on an executor; publish a media period queue to a
 * tracker; release an AudioTrack and retire a shared executor; join a surface change to a sync
 * group; store a Crashlytics custom key; handle a messaging intent and then complete a task; and
 * deliver a call's response or failure. No state is shared between branches, and each instance
 * runs only the branch its caseId selects.
 */
package androidx.compose.foundation.text.contextmenu.internal

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.media.AudioTrack
import android.os.Handler
import android.util.Log
import android.view.ActionMode
import android.view.AttachedSurfaceControl
import android.view.SurfaceControl
import android.view.SurfaceView
import android.window.SurfaceSyncGroup

import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Assertions
import androidx.media3.exoplayer.audio.n0
import androidx.media3.exoplayer.p0
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId

import com.caverock.androidsvg.x1
import com.google.common.collect.ImmutableList
import com.google.firebase.crashlytics.internal.model.t1
import com.google.firebase.messaging.FirebaseMessagingService

import io.hopmonsdk.data.FontLoader

import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor

import retrofit2.Response

/**
 * The caller must fill the three slots with the types that caseId's branch casts to, or run throws
 * ClassCastException. caseId values outside 0 to 7 fall to the final branch.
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
                val actionMode: ActionMode? = view.a_2.startActionMode(o(actionModeCallback), ActionMode.TYPE_FLOATING)
                kotlin.jvm.internal.Intrinsics.areEqual(view.h, actionMode)
                // startActionMode returns null when no action mode is started, so the menu is
                // closed here instead of being left open with nothing showing it.
                if (actionMode == null) {
                    textMenu!!.close()
                }
            }
            1 -> {
                val loader = first as FontLoader
                val callback = second as androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback
                val initializeExecutor = third as ThreadPoolExecutor
                try {
                    // A null config is turned into an exception so that it reaches the same catch
                    // as any other load failure.
                    val config = t1.H(loader.context) ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = config.b_2 as androidx.emoji2.text.s
                    // The executor is written while holding metadataLoader.y, so other code that
                    // locks the same object sees a complete assignment.
                    synchronized(metadataLoader.y) {
                        metadataLoader.A = initializeExecutor
                    }
                    (config.b_2 as androidx.emoji2.text.i).a(androidx.emoji2.text.l(callback, initializeExecutor))
                } catch (e: Throwable) {
                    // On any failure the callback is told first and the executor is then shut
                    // down. For example, a device without a font provider ends here and never
                    // loads anything.
                    callback.onFailed(e)
                    initializeExecutor.shutdown()
                }
            }
            2 -> {
                val mediaPeriodQueue = first as p0
                val queueBuilder = second as ImmutableList.Builder<*>
                val readingPeriodId = third as MediaPeriodId?
                val collector = mediaPeriodQueue.c
                val queue = queueBuilder.build()
                val tracker = collector.y
                val currentPlayer: Player = collector.B
                // The tracker keeps its own immutable copy of the queue.
                tracker.b_2 = ImmutableList.copyOf(queue)

                // An empty queue leaves e_2 and f unchanged. A non-empty queue requires
                // readingPeriodId to be non-null, or the !! throws.
                if (!queue.isEmpty()) {
                    tracker.e_2 = queue[0] as MediaPeriodId
                    tracker.f = readingPeriodId!!
                }

                // d_2 is computed only while it is still null, and later runs reuse it.
                if (tracker.d_2 == null) {
                    tracker.d_2 = x1.F(
                        currentPlayer,
                        tracker.b_2 as ImmutableList<*>?,
                        tracker.e_2 as MediaPeriodId?,
                        tracker.a_2 as Timeline.Period?
                    )
                }

                tracker.m0(currentPlayer.currentTimeline)
            }
            3 -> {
                val audioTrack = first as AudioTrack
                val handler = second as Handler
                val listener = third as androidx.media3.common.util.n?
                try {
                    // Because flush and release sit in try/finally, the listener post and the
                    // counter decrement happen even if either call throws.
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // The post is skipped when the handler's thread has ended, because a message
                    // posted there would never run.
                    if (handler.looper.thread.isAlive) {
                        handler.post(androidx.activity.m(18, listener))
                    }
                    // b0.u is changed only under the b0.s lock. Whichever release brings it from 1
                    // to 0 shuts the executor down and clears b0.t.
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
                val syncGroupCompat = first as n0
                val surfaceView = second as SurfaceView
                val invalidateSurface = third as androidx.activity.m
                val rootSurfaceControl: AttachedSurfaceControl? = surfaceView.rootSurfaceControl
                // Without a root surface control nothing is synchronized, and invalidateSurface never
                // runs.
                if (rootSurfaceControl != null) {
                    val surfaceSyncGroup: SurfaceSyncGroup = SurfaceSyncGroup("exo-sync-b-334901521")

                    syncGroupCompat.e = surfaceSyncGroup

                    val added = surfaceSyncGroup.add(rootSurfaceControl,
                        androidx.compose.ui.platform.j(1))

                    // If the root could not be added, checkState throws IllegalStateException and
                    // invalidateSurface is never run.
                    Assertions.checkState(added)
                    // invalidateSurface runs only after the root is added to the group, so its change
                    // falls inside that sync.
                    invalidateSurface.run()

                    // The new transaction is empty, so applying it on the root's next draw adds no
                    // change of its own.
                    rootSurfaceControl.applyTransactionOnDraw(SurfaceControl.Transaction())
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
                    // Debuggable builds rethrow, while
                    // other builds log and drop the pair.
                    if (context != null && (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        throw e
                    }
                    // Every IllegalArgumentException from q ends here, not only one caused by a
                    // null key, and all get the same message.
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
                    // task.b(null) runs whether or not b(intent) throws.
                    task.b(null)
                }
            }
            7 -> {
                val enqueueCallback = first as com.google.firebase.crashlytics.internal.c

                val executorCallback = second as retrofit2.g<Any?>
                val response = third as Response<Any?>?
                val call = enqueueCallback.x as retrofit2.n<Any?>
                // When call.w.w() is true, the response is dropped and the failure path receives
                // an IOException with the message "Canceled". Otherwise the response is passed on
                // unchanged.
                if (call.w.w()) {
                    executorCallback.c(call, IOException("Canceled"))
                } else {
                    executorCallback.h(call, response)
                }
            }
            else -> {
                // This branch forwards the stored throwable to the failure path without checking
                // call.w.
                val enqueueCallback = first as com.google.firebase.crashlytics.internal.c

                val executorCallback = second as retrofit2.g<Any?>
                val throwable = third as Throwable?
                executorCallback.c(enqueueCallback.x as retrofit2.n<Any?>, throwable)
            }
        }
    }
}
