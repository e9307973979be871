/*
 * Two top-level Compose colors, named for accent and focus.
 */
package com.app.mlounge.ui.theme

import androidx.compose.ui.graphics.Color

val AccentColor = Color(0xFFE50914)
val FocusColor = Color(0xFFFFD54F)
