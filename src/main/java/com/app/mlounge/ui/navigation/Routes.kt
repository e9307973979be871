/*
 * Route patterns of the navigation graph. A name in braces is an argument that navigation fills
 * from the path, and the part after ? of the sources route lists optional query arguments.
 */
package com.app.mlounge.ui.navigation

/** The destinations of the app's navigation graph, each with its route pattern. */
object SplashRoute { const val route = "splash" }
object HomeRoute { const val route = "home" }
object ErrorRoute { const val route = "error" }
object LoginRoute { const val route = "login" }
object ProfileRoute { const val route = "profile" }
object HistoryRoute { const val route = "history" }
object FavoritesRoute { const val route = "favorites" }
object SearchRoute { const val route = "search" }
object ChannelsRoute { const val route = "channels" }
object SettingsRoute { const val route = "settings" }
object SubtitleRoute { const val route = "subtitle" }
object CategoryRoute { const val route = "category" }
object MovieDetailsRoute { const val route = "movie/{movieId}" }
object TvDetailsRoute { const val route = "tv/{tvId}" }
object AnimeDetailsRoute { const val route = "anime/{animeId}" }
object VideoRoute { const val route = "video/{videoId}" }
object PersonRoute { const val route = "person/{personId}" }
object GameRoute { const val route = "game/{platform}/{gameSlug}" }
/**
 * Only type and id are path segments, so "sources/movie/42" matches with no query at all; title,
 * season, episode and mode may each be left out.
 */
object PlayerRoute { const val route = "sources/{type}/{id}?title={title}&season={season}&episode={episode}&mode={mode}" }
