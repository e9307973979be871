/*
 * Supplies the content lambdas of the graph's destinations. Each class holds what its screens
 * need, plus an index that picks one screen, and reads that screen's arguments from the back-stack
 * entry. Every lambda runs its chosen composable through render, on the composer it is passed.
 * LocalNavController hands the controller to composables below the host without passing it down,
 * which is how SplashScreen and ErrorScreen reach it.
 */
package com.app.mlounge.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.app.mlounge.ui.screens.AnimeDetailsScreen
import com.app.mlounge.ui.screens.ChannelsScreen
import com.app.mlounge.ui.screens.ErrorScreen
import com.app.mlounge.ui.screens.FavoritesScreen
import com.app.mlounge.ui.screens.GameScreen
import com.app.mlounge.ui.screens.HomeScreen
import com.app.mlounge.ui.screens.PlainScreen
import com.app.mlounge.ui.screens.SearchScreen
import com.app.mlounge.ui.screens.SettingsScreen
import com.app.mlounge.ui.screens.SourcesScreen
import com.app.mlounge.ui.screens.SplashScreen
import com.app.mlounge.ui.screens.StreamPlayerScreen
import com.app.mlounge.ui.screens.SubtitleScreen
import com.app.mlounge.ui.screens.TvScreen
import com.app.mlounge.ui.screens.VideoScreen

/**
 * Reading it with no provider set throws with this message. Being static, a change of value
 * recomposes everything below the provider rather than only its readers.
 */
val LocalNavController = staticCompositionLocalOf<NavHostController> { error("no NavController") }

/** Runs a composable body from a destination's content lambda, on the composer that it is given. */
private fun render(composer: Composer, body: @Composable () -> Unit) {
    (body as (Composer, Int) -> Unit).invoke(composer, 0)
}

/** Destinations that take only the nav controller, picked by [index] (0 to 7). */
class RouteScreenLambda(val navController: NavHostController, val index: Int) :
    (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    /**
     * The scope and changed arguments go unused.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        // Holds the route's path and query values, typed by NavArgValue; it may be null, and every
        // read below allows for that.
        val args = entry.arguments
        render(composer) {
            when (index) {
                0 -> HomeScreen(navController)
                1 -> ChannelsScreen(navController)
                2 -> PlainScreen("Profile")
                3 -> StreamPlayerScreen(navController, args)
                // With no bundle, args?.getInt gives null and the title reads "Person null"; a
                // bundle without the key gives 0, so it reads "Person 0".
                4 -> PlainScreen("Person " + args?.getInt("personId"))
                5 -> PlainScreen("Category")
                6 -> SearchScreen(navController)
                else -> GameScreen(navController, args?.getString("platform") ?: "", args?.getString("gameSlug") ?: "")
            }
        }
    }
}

/** Destinations that also take a handler: the content handler (0 to 4) or, for Login (5), the navigation one. */
class RouteContentLambda(val navController: NavHostController, val handler: Function<*>, val index: Int) :
    (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        val args = entry.arguments
        render(composer) {
            when (index) {
                // getInt returns 0 for a missing key, so ?: 0 only covers a null bundle.
                0 -> TvScreen(args?.getInt("tvId") ?: 0, handler as (String) -> Unit)
                1 -> AnimeDetailsScreen(navController, args?.getString("animeId") ?: "", handler as (String) -> Unit)
                2 -> VideoScreen(navController, args?.getString("videoId") ?: "")
                3 -> SourcesScreen(navController, args)
                // Play hands the handler a route such as "movie/42" for movieId 42.
                4 -> PlainScreen("Movie " + args?.getInt("movieId"), play = "movie/" + args?.getInt("movieId"), onPlay = handler as (String) -> Unit)
                else -> PlainScreen("Login", onBack = handler as () -> Unit)
            }
        }
    }
}

/** History (0) and Settings (1), which take only the content handler. */
class ScreenLambda(val handler: Function<*>, val index: Int) :
    (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        render(composer) {
            // The handler is held but neither screen is given it.
            if (index == 0) PlainScreen("History") else SettingsScreen()
        }
    }
}

/** Subtitle (0) and Favorites (1): the title's state, which they share, and their own. */
class RouteArgsLambda(
    val navController: NavHostController,
    val navigationHandler: Function<*>,
    val titleState: MutableState<*>,
    val state: MutableState<*>,
    val index: Int
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    /**
     * The route's arguments are not read here; both screens work only from the states held by this
     * lambda.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        render(composer) {
            if (index == 0) {
                // Both states are cast unchecked to the types the screens use. titleState carries
                // the TMDB id, which SubtitleScreen edits and FavoritesScreen sets when a
                // favourite is picked.
                SubtitleScreen(titleState as MutableState<Int>, state as MutableState<String?>, navigationHandler as () -> Unit)
            } else {
                FavoritesScreen(navController, titleState as MutableState<Int>, state as MutableState<List<String>>)
            }
        }
    }
}

/** The prebuilt contents of Error and Splash. */
object RouteComposables {
    /**
     * The first argument is a fixed key for the runtime, and true marks the lambda as tracked, so
     * it recomposes when state it reads changes.
     */
    val errorContent = composableLambdaInstance(-1043214811, true) { _: AnimatedContentScope, _: NavBackStackEntry, composer: Composer, _: Int ->
        render(composer) { ErrorScreen() }
    }
    val splashContent = composableLambdaInstance(1298405277, true) { _: AnimatedContentScope, _: NavBackStackEntry, composer: Composer, _: Int ->
        render(composer) { SplashScreen() }
    }
}
