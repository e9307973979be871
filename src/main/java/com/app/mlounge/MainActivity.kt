/*
 * Starts the app's Compose UI. The activity reads an optional start route from its intent, and
 * AppNavHost builds the navigation controller, the state the screens share, and the NavHost. A
 * start of Splash opens Splash. Any other start opens Home first and then navigates to the
 * requested route, so going back returns to Home.
 */
package com.app.mlounge

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.r
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.app.mlounge.ui.LocalNavController
import com.app.mlounge.ui.navigation.HomeRoute
import com.app.mlounge.ui.navigation.SplashRoute
import com.app.mlounge.ui.theme.AccentColor

/** The app: a NavHost over the navigation graph that [r] registers, starting at Splash. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without the extra, such as a plain launch, starts at Splash.
        val start = intent.getStringExtra(EXTRA_START) ?: SplashRoute.route
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(primary = AccentColor)) {
                Surface { AppNavHost(start) }
            }
        }
    }

    companion object {
        const val EXTRA_START = "start"
    }
}

@Composable
fun AppNavHost(start: String) {
    val navController = rememberNavController()
    // The title whose subtitles the Subtitle screen lists, the subtitle file chosen there, and the favourites.
    val titleState = remember { mutableStateOf(0) }
    val subtitleState = remember { mutableStateOf<String?>(null) }
    val favoritesState = remember { mutableStateOf(emptyList<String>()) }
    // Back goes up one destination; choosing a content pushes sources/<content>, so a content of
    // abc opens sources/abc.
    val navigationHandler: () -> Unit = { navController.navigateUp() }
    val contentHandler: (String) -> Unit = { content -> navController.navigate("sources/$content") }
    // A destination other than Splash opens on top of Home, so that its arguments are filled in.
    LaunchedEffect(start) {
        // Home is already the start destination, so navigating to it again is skipped; the effect
        // runs once per distinct start, not on every recomposition.
        if (start != SplashRoute.route && start != HomeRoute.route) navController.navigate(start)
    }
    // Makes the controller readable by any screen in the graph through LocalNavController.
    CompositionLocalProvider(LocalNavController provides navController) {
        NavHost(
            navController,
            startDestination = if (start == SplashRoute.route) start else HomeRoute.route,
            builder = r(navController, navigationHandler, contentHandler, titleState, subtitleState, favoritesState, 1) as NavGraphBuilder.() -> Unit
        )
    }
}
