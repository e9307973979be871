/*
 * Provides a single-argument function whose six captured fields are typed only as Any?, with e_2
 * choosing which branch runs, so each field's meaning is set by whoever constructs it. With e_2
 * equal to 0, it walks the placeables array and calls p.b once per child, pairing each with the
 * matching children entry and reading the box size from shared IntRef cells. Any other e_2 treats
 * its argument as a NavGraphBuilder and registers destinations in a fixed order through
 * NavGraphComposeHelper.composable. Each registration passes a route, an optional argument list, a
 * content lambda and an integer. The fields are val and never reassigned.
 */
package androidx.compose.foundation.layout

import androidx.compose.runtime.MutableState
import com.app.mlounge.ui.RouteArgsLambda
import com.app.mlounge.ui.RouteComposables
import com.app.mlounge.ui.RouteContentLambda
import com.app.mlounge.ui.RouteScreenLambda
import com.app.mlounge.ui.ScreenLambda
import com.app.mlounge.ui.NavArgValue
import com.app.mlounge.ui.navigation.ChannelsRoute
import com.app.mlounge.ui.navigation.VideoRoute
import com.app.mlounge.ui.navigation.HomeRoute
import com.app.mlounge.ui.navigation.AnimeDetailsRoute
import com.app.mlounge.ui.navigation.SettingsRoute
import com.app.mlounge.ui.navigation.GameRoute
import com.app.mlounge.ui.navigation.SearchRoute
import com.app.mlounge.ui.navigation.FavoritesRoute
import com.app.mlounge.ui.navigation.HistoryRoute
import com.app.mlounge.ui.navigation.MovieDetailsRoute
import com.app.mlounge.ui.navigation.ProfileRoute
import com.app.mlounge.ui.navigation.PersonRoute
import com.app.mlounge.ui.navigation.LoginRoute
import com.app.mlounge.ui.navigation.ErrorRoute
import com.app.mlounge.ui.navigation.SplashRoute
import com.app.mlounge.ui.navigation.PlayerRoute
import com.app.mlounge.ui.navigation.TvDetailsRoute
import com.app.mlounge.ui.navigation.CategoryRoute
import com.app.mlounge.ui.navigation.SubtitleRoute

/**
 * Shared lambda: branch 0 places the children of a box, any other branch
 * registers the navigation destinations of the graph.
 */
class r(
    @JvmField val w: Any?,
    @JvmField val x: Any?,
    @JvmField val y_2: Any?,
    @JvmField val z: Any?,
    @JvmField val A: Any?,
    @JvmField val B: Any?,
    @JvmField val e_2: Int
) : (Any) -> Unit {

    /**
     * Each cast checks the runtime class but not type arguments such as String in (String) ->
     * Unit, so a mismatch there surfaces only when the value is used. A wrong class for the chosen
     * branch fails immediately with ClassCastException.
     */
    override fun invoke(p1: Any) {
        when (e_2) {
            0 -> {
                val placeables = this.w as Array<androidx.compose.ui.layout.c1?>
                val children = this.x as List<*>
                val measureScope = this.y_2 as androidx.compose.ui.layout.s0
                // boxWidth and boxHeight are IntRef cells, so the loop uses whatever they hold
                // when this lambda runs, not when it was built.
                val boxWidth = this.z as kotlin.jvm.internal.Ref.IntRef
                val boxHeight = this.A as kotlin.jvm.internal.Ref.IntRef
                val boxPolicy = this.B as s
                val placementScope = p1 as androidx.compose.ui.layout.Placeable.PlacementScope
                // child!! throws if any slot is still null, and children.get(index) throws if the
                // list is shorter than the array. Every slot must therefore be filled, and both
                // collections must line up index for index.
                for ((index, child) in placeables.withIndex()) {
                    p.b(placementScope, child!!, children.get(index) as androidx.compose.ui.layout.Measurable, measureScope.layoutDirection, boxWidth.element, boxHeight.element, boxPolicy.a_2)
                }
            }
            else -> {
                // Each destination below is added to graph (p1). navController is only captured
                // by the screen lambdas.
                val navController = this.w as androidx.navigation.NavHostController
                // navigationHandler reaches only the Login, Subtitle and Favorites destinations.
                // contentHandler reaches the movie, TV, anime, video, history, settings and player
                // destinations.
                val navigationHandler = this.x as () -> Unit
                val contentHandler = this.y_2 as (String) -> Unit
                val titleState = this.z as MutableState<*>
                val subtitleState = this.A as MutableState<*>
                val favoritesState = this.B as MutableState<*>
                val graph = p1 as androidx.navigation.NavGraphBuilder
                // Login pairs navController with navigationHandler, while every other
                // RouteContentLambda pairs it with contentHandler. Across the six
                // RouteContentLambda uses, the integers 0 to 5 each appear once. Every
                // composableLambdaInstance key in this branch is different, and the last argument
                // is 254 for each entry without an argument list and 252 for each entry with one.
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    LoginRoute.route,
                    null,
                    androidx.compose.runtime.internal.composableLambdaInstance(2102418527, true, RouteContentLambda(navController, navigationHandler, 5)),
                    254
                )
                // RouteScreenLambda takes only navController and an integer. Across its eight uses
                // in this branch, the integers 0 to 7 each appear once.
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    ProfileRoute.route,
                    null,
                    androidx.compose.runtime.internal.composableLambdaInstance(1307961928, true, RouteScreenLambda(navController, 2)),
                    254
                )
                // Navigation matches navArgument names against {placeholders} in the route string,
                // so movieId takes effect only if MovieDetailsRoute.route carries that
                // placeholder. Its builder is androidx.room.a0(29) cast to the builder function
                // type. Across this branch, a0 is called with 19 to 29, each number once.
                val movieArgs = listOf(androidx.navigation.navArgument("movieId", androidx.room.a0(29) as androidx.navigation.NavArgumentBuilder.() -> Unit))
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    MovieDetailsRoute.route,
                    movieArgs,
                    androidx.compose.runtime.internal.composableLambdaInstance(-1692586521, true, RouteContentLambda(navController, contentHandler, 4)),
                    252
                )
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    CategoryRoute.route,
                    null,
                    androidx.compose.runtime.internal.composableLambdaInstance(-398167674, true, RouteScreenLambda(navController, 5)),
                    254
                )
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    SearchRoute.route,
                    null,
                    androidx.compose.runtime.internal.composableLambdaInstance(896251173, true, RouteScreenLambda(navController, 6)),
                    254
                )
                // Game takes two arguments built from NavArgValue 6 and 7. Across this branch,
                // NavArgValue is given 0 to 8, each once.
                val gameArgs = listOf(
                    androidx.navigation.navArgument("platform", NavArgValue(6)),
                    androidx.navigation.navArgument("gameSlug", NavArgValue(7))
                )
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    GameRoute.route,
                    gameArgs,
                    androidx.compose.runtime.internal.composableLambdaInstance(-2104297276, true, RouteScreenLambda(navController, 7)),
                    252
                )
                val tvArgs = listOf(androidx.navigation.navArgument("tvId", NavArgValue(8)))
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    TvDetailsRoute.route,
                    tvArgs,
                    androidx.compose.runtime.internal.composableLambdaInstance(-809878429, true, RouteContentLambda(navController, contentHandler, 0)),
                    252
                )
                // History and Settings get a ScreenLambda holding only contentHandler, with no
                // navController, using integers 0 and 1.
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    HistoryRoute.route,
                    null,
                    androidx.compose.runtime.internal.composableLambdaInstance(484540418, true, ScreenLambda(contentHandler, 0)),
                    254
                )
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    HomeRoute.route,
                    null,
                    androidx.compose.runtime.internal.composableLambdaInstance(1778959265, true, RouteScreenLambda(navController, 0)),
                    254
                )
                val animeArgs = listOf(androidx.navigation.navArgument("animeId", androidx.room.a0(19) as androidx.navigation.NavArgumentBuilder.() -> Unit))
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    AnimeDetailsRoute.route,
                    animeArgs,
                    androidx.compose.runtime.internal.composableLambdaInstance(-1221589184, true, RouteContentLambda(navController, contentHandler, 1)),
                    252
                )
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    ChannelsRoute.route,
                    null,
                    androidx.compose.runtime.internal.composableLambdaInstance(-770957612, true, RouteScreenLambda(navController, 1)),
                    254
                )
                val videoArgs = listOf(androidx.navigation.navArgument("videoId", androidx.room.a0(20) as androidx.navigation.NavArgumentBuilder.() -> Unit))
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    VideoRoute.route,
                    videoArgs,
                    androidx.compose.runtime.internal.composableLambdaInstance(523461235, true, RouteContentLambda(navController, contentHandler, 2)),
                    252
                )
                // The same titleState object is handed to both Subtitle and Favorites, each
                // paired with its own state (subtitleState here, favoritesState there).
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    SubtitleRoute.route,
                    null,
                    androidx.compose.runtime.internal.composableLambdaInstance(1817880082, true, RouteArgsLambda(navController, navigationHandler, titleState, subtitleState, 0)),
                    254
                )
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    SettingsRoute.route,
                    null,
                    androidx.compose.runtime.internal.composableLambdaInstance(-1182668367, true, ScreenLambda(contentHandler, 1)),
                    254
                )
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    FavoritesRoute.route,
                    null,
                    androidx.compose.runtime.internal.composableLambdaInstance(111750480, true, RouteArgsLambda(navController, navigationHandler, titleState, favoritesState, 1)),
                    254
                )
                // Error and Splash reuse values from RouteComposables instead of building a
                // composableLambdaInstance here, so neither captures navController, the handlers
                // or the states.
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    ErrorRoute.route,
                    null,
                    RouteComposables.errorContent,
                    254
                )
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    SplashRoute.route,
                    null,
                    RouteComposables.splashContent,
                    254
                )
                // The literal route below has seven query placeholders, and this list declares the
                // same seven names in the same order. Each name must match its {placeholder} for
                // the value to reach the destination.
                val streamArgs = listOf(
                    androidx.navigation.navArgument("url", androidx.room.a0(21) as androidx.navigation.NavArgumentBuilder.() -> Unit),
                    androidx.navigation.navArgument("title", androidx.room.a0(22) as androidx.navigation.NavArgumentBuilder.() -> Unit),
                    androidx.navigation.navArgument("headers", androidx.room.a0(23) as androidx.navigation.NavArgumentBuilder.() -> Unit),
                    androidx.navigation.navArgument("streamType", androidx.room.a0(24) as androidx.navigation.NavArgumentBuilder.() -> Unit),
                    androidx.navigation.navArgument("tmdbId", androidx.room.a0(25) as androidx.navigation.NavArgumentBuilder.() -> Unit),
                    androidx.navigation.navArgument("season", androidx.room.a0(26) as androidx.navigation.NavArgumentBuilder.() -> Unit),
                    androidx.navigation.navArgument("episode", androidx.room.a0(27) as androidx.navigation.NavArgumentBuilder.() -> Unit)
                )
                // Unlike every other destination here, this route is written out as a literal
                // rather than taken from a Route object.
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    "player?url={url}&title={title}&headers={headers}&streamType={streamType}&tmdbId={tmdbId}&season={season}&episode={episode}",
                    streamArgs,
                    androidx.compose.runtime.internal.composableLambdaInstance(-299960275, true, RouteScreenLambda(navController, 3)),
                    252
                )
                // PlayerRoute's type argument comes from a0(28), while the other five use
                // NavArgValue 0 to 4.
                val playerArgs = listOf(
                    androidx.navigation.navArgument("type", androidx.room.a0(28) as androidx.navigation.NavArgumentBuilder.() -> Unit),
                    androidx.navigation.navArgument("id", NavArgValue(0)),
                    androidx.navigation.navArgument("title", NavArgValue(1)),
                    androidx.navigation.navArgument("season", NavArgValue(2)),
                    androidx.navigation.navArgument("episode", NavArgValue(3)),
                    androidx.navigation.navArgument("mode", NavArgValue(4))
                )
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    PlayerRoute.route,
                    playerArgs,
                    androidx.compose.runtime.internal.composableLambdaInstance(994458572, true, RouteContentLambda(navController, contentHandler, 3)),
                    252
                )
                // Person is the last registration, and its single personId argument is built
                // inline from NavArgValue(5).
                com.app.mlounge.data.iptv.NavGraphComposeHelper.composable(
                    graph,
                    PersonRoute.route,
                    listOf(androidx.navigation.navArgument("personId", NavArgValue(5))),
                    androidx.compose.runtime.internal.composableLambdaInstance(-2006089877, true, RouteScreenLambda(navController, 4)),
                    252
                )
            }
        }
    }
}
