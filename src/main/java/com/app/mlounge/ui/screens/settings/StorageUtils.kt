package com.app.mlounge.ui.screens.settings

import android.content.Context

data class StorageInfo(val freeBytes: Long, val totalBytes: Long)

object StorageUtils {
    /** The free and total space of the volume that holds the app's files. */
    fun getStorageInfo(context: Context): StorageInfo {
        val dir = context.filesDir
        return StorageInfo(dir.usableSpace, dir.totalSpace)
    }
}
