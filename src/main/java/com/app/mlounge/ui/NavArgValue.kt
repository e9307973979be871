/*
 * Sets the NavType and, for some arguments, the default value of a navigation argument, with one
 * lambda class covering every argument by a number.
 */
package com.app.mlounge.ui

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/** The type and default of a destination's argument; [index] numbers them across the graph. */
class NavArgValue(val index: Int) : (NavArgumentBuilder) -> Unit {
    override fun invoke(argument: NavArgumentBuilder) {
        // Indexes 5 and 8 get no default, so a route must supply them. Every unlisted index falls
        // to a string with no default.
        when (index) {
            1 -> {
                argument.type = NavType.StringType
                argument.defaultValue = ""
            }
            2, 3 -> {
                argument.type = NavType.IntType
                argument.defaultValue = 1
            }
            4 -> {
                argument.type = NavType.StringType
                argument.defaultValue = "providers"
            }
            5, 8 -> argument.type = NavType.IntType
            else -> argument.type = NavType.StringType
        }
    }
}
