package com.app.mlounge.util

import android.util.Log

/** The app's log, on Android's; the files call each level under two or three names. */
object AppLogger {
    @JvmStatic fun d(tag: String, message: String) { Log.d(tag, message) }
    @JvmStatic fun e(tag: String, message: String) { Log.e(tag, message) }
    @JvmStatic fun w(tag: String, message: String) { Log.w(tag, message) }

    @JvmStatic fun log(tag: String, message: String) = d(tag, message)
    @JvmStatic fun debug(tag: String, message: String) = d(tag, message)
    @JvmStatic fun logError(tag: String, message: String) = e(tag, message)
    @JvmStatic fun error(tag: String, message: String) = e(tag, message)
    @JvmStatic fun warn(tag: String, message: String) = w(tag, message)
}
