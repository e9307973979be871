// Stand-in for Compose ui-unit's fitting Constraints builder that R8 moved under an app name; only what ColumnMeasurePolicy calls.
package com.app.mlounge.data.providers

object ConstraintsUtils {
    fun fitConstraints(a: Int, b: Int, c: Int, d: Int) = 0L
}
