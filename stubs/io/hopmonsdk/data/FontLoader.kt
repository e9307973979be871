// Stand-in for the hopmon SDK's FontLoader (not on the class path); only what the library branches in src/main call.
package io.hopmonsdk.data

import android.content.Context

interface FontLoader {
    val context: Context
}
