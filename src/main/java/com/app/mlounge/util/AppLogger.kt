/*
 * Forwards debug, error and warning messages unchanged to android.util.Log under the caller's tag.
 */
package com.app.mlounge.util

import android.util.Log

/** The app's log, on Android's. */
object AppLogger {
    @JvmStatic fun d(tag: String, message: String) { Log.d(tag, message) }
    @JvmStatic fun e(tag: String, message: String) { Log.e(tag, message) }
    @JvmStatic fun w(tag: String, message: String) { Log.w(tag, message) }
}
