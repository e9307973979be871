/*
 * Adds one route to a navigation graph, whose screen runs a prebuilt composable lambda.
 */
package com.app.mlounge.data.iptv

import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/** Registers a destination with navigation-compose; its content is a composable lambda instance. */
object NavGraphComposeHelper {
    fun composable(graph: NavGraphBuilder, route: String, arguments: List<NamedNavArgument>?, content: Any, mask: Int) {
        // A null argument list registers a route with no arguments; the lambda gets the back stack
        // entry and a changed mask of 0.
        graph.composable(route, arguments ?: emptyList()) { entry ->
            (content as ComposableLambda).invoke(this, entry, currentComposer, 0)
        }
    }
}
