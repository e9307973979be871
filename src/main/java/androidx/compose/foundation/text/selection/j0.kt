/*
 * Reads a Compose State each time it is invoked and converts the value according to e. Cases 0 and
 * 1 return an Offset rebuilt from the packed Long. Cases 2 and 3 report whether a number is
 * positive. Case 4 filters a navigation back stack, and any other e returns the number as a Float.
 * Each branch casts the value, so a state holding another type throws ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.compose.foundation.text.selection

import androidx.compose.runtime.State

class j0(val w: State<*>, val e: Int) : () -> Any? {
    override fun invoke(): Any? {
        val floatValue: Float
        when (e) {
            0 -> {
                // Rebuilding from packedValue keeps both coordinates unchanged, since an Offset
                // stores them in that single Long.
                val packed = (w.value as androidx.compose.ui.geometry.Offset).packedValue
                return androidx.compose.ui.geometry.Offset(packed)
            }
            1 -> {
                val spec: androidx.compose.animation.core.p = l0.a
                val packed = (w.value as androidx.compose.ui.geometry.Offset).packedValue
                return androidx.compose.ui.geometry.Offset(packed)
            }
            // Zero and negative numbers give false, and so does NaN, because every comparison with
            // NaN is false.
            2 -> return (w.value as Number).toFloat() > 0.0f
            3 -> return (w.value as Number).toFloat() > 0.0f
            4 -> {
                // Keeps only the entries whose destination is of kind "composable".
                val entries = w.value as List<*>
                val list = ArrayList<Any?>()
                // Entry order is kept, and an empty back stack yields an empty list.
                for (entry in entries) {
                    if ((entry as androidx.navigation.NavBackStackEntry).destination.navigatorName == "composable") {
                        list.add(entry)
                    }
                }
                return list
            }
            5 -> floatValue = (w.value as Number).toFloat()
            else -> floatValue = (w.value as Number).toFloat()
        }
        return floatValue
    }
}
