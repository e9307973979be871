/*
 * Composables for each destination, built on a shared Screen frame and Line row. Screens reach the
 * shared repositories through AppContainer.get and move on by building route strings. Every
 * playback path ends in streamRoute, whose query StreamPlayerScreen decodes back into
 * PlayerScreen's arguments, headers included as JSON. Data loads in LaunchedEffect blocks keyed on
 * the screen's argument, so it reloads when that argument changes. Failures are mostly caught and
 * shown as empty lists or a message.
 */
package com.app.mlounge.ui.screens

import android.net.Uri
import android.os.Bundle
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.input.internal.i
import androidx.compose.foundation.text.selection.a0
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.app.mlounge.data.local.prefs.PrefsKeys
import com.app.mlounge.data.remote.model.ChqStream
import com.app.mlounge.data.remote.model.EpornerVideoDetail
import com.app.mlounge.data.remote.model.GamePlatform
import com.app.mlounge.data.remote.model.IptvChannel
import com.app.mlounge.ui.AppContainer
import com.app.mlounge.ui.LocalNavController
import com.app.mlounge.ui.navigation.ChannelsRoute
import com.app.mlounge.ui.navigation.HomeRoute
import com.app.mlounge.ui.navigation.SearchRoute
import com.app.mlounge.ui.navigation.SettingsRoute
import com.app.mlounge.ui.navigation.SubtitleRoute
import com.app.mlounge.ui.navigation.SplashRoute
import com.app.mlounge.ui.screens.player.PlayerScreen
import com.app.mlounge.ui.screens.player.loadSubtitleText
import com.app.mlounge.ui.screens.player.writeShiftedSubtitle
import com.app.mlounge.ui.screens.player.SubtitleRepository
import com.app.mlounge.ui.screens.player.SubtitleTrack
import com.app.mlounge.ui.screens.settings.StorageInfo
import com.app.mlounge.ui.viewmodel.ContentViewModel
import com.app.mlounge.ui.viewmodel.ExtractorViewModel
import com.app.mlounge.ui.viewmodel.MediaState
import com.app.mlounge.ui.viewmodel.MediaViewModel
import com.app.mlounge.ui.viewmodel.SearchViewModel
import com.app.mlounge.ui.viewmodel.StreamSourceViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** A route argument as navigation gives it back unchanged (a space as %20, not +). */
private fun enc(text: String) = Uri.encode(text)

/** The stream route ("player?url=...") for a stream: its headers travel as JSON. */
fun streamRoute(stream: ChqStream, title: String, tmdbId: String = "", season: Int = 0, episode: Int = 0) =
    "player?url=" + enc(stream.url) + "&title=" + enc(title) + "&headers=" + enc(Gson().toJson(stream.headers ?: emptyMap<String, String>())) +
        "&streamType=" + enc(stream.streamType) + "&tmdbId=" + enc(tmdbId) + "&season=" + season + "&episode=" + episode

/** Runs one of [i]'s blocks off the main thread. */
private suspend fun runTask(receiver: Any?, argument: Any?, case: Int): Any? =
    withContext(Dispatchers.IO) { (i(receiver, argument, null, case) as suspend (Any?) -> Any?).invoke(null) }

/**
 * The frame of every screen: a padded, full-size column with the title on top and the content
 * below it.
 */
@Composable
private fun Screen(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        content()
    }
}

/**
 * A tappable text row; with the default onClick a row still takes taps but does nothing.
 */
@Composable
private fun Line(text: String, onClick: () -> Unit = {}) {
    Text(text, Modifier.clickable(onClick = onClick).padding(vertical = 6.dp))
}

@Composable
fun SplashScreen() {
    // Read from the composition local, since the splash destination's content is not handed a
    // controller.
    val navController = LocalNavController.current
    // Keyed on Unit, so it runs once per entry into composition; leaving the screen before the 500
    // ms pass cancels the navigation.
    LaunchedEffect(Unit) {
        delay(500)
        // popUpTo with inclusive removes the splash itself, so back from Home leaves the app
        // instead of showing the splash again.
        navController.navigate(HomeRoute.route) { popUpTo(SplashRoute.route) { inclusive = true } }
    }
    Screen("mlounge") {}
}

@Composable
fun ErrorScreen() {
    val navController = LocalNavController.current
    // Navigates without popping, so the error screen stays on the stack under Home.
    Screen("Something went wrong") { Button(onClick = { navController.navigate(HomeRoute.route) }) { Text("Home") } }
}

/** A destination with no logic of its own: its title and the ways on. */
@Composable
fun PlainScreen(title: String, play: String? = null, onPlay: (String) -> Unit = {}, onBack: (() -> Unit)? = null) {
    Screen(title) {
        // Each button shows only when its argument is given; with neither, the screen shows just
        // the title.
        if (play != null) Button(onClick = { onPlay(play) }) { Text("Play") }
        if (onBack != null) Button(onClick = onBack) { Text("Back") }
    }
}

/** A show (tv/{tvId}): Play opens the sources of the season and episode given. */
@Composable
fun TvScreen(tvId: Int, onPlay: (String) -> Unit) {
    // Kept as text so the fields accept anything while typing; rememberSaveable keeps them across
    // configuration changes.
    val season = rememberSaveable { mutableStateOf("1") }
    val episode = rememberSaveable { mutableStateOf("1") }
    Screen("TV show $tvId") {
        OutlinedTextField(value = season.value, onValueChange = { season.value = it }, label = { Text("Season") })
        OutlinedTextField(value = episode.value, onValueChange = { episode.value = it }, label = { Text("Episode") })
        // Text that does not parse becomes 1: for show 7, season "x" and episode "3" give
        // "tv/7?season=1&episode=3".
        Button(onClick = { onPlay("tv/$tvId?season=" + (season.value.toIntOrNull() ?: 1) + "&episode=" + (episode.value.toIntOrNull() ?: 1)) }) { Text("Play") }
    }
}

@Composable
fun HomeScreen(navController: NavHostController) {
    // The first screen to call get builds the container, and every later screen shares it.
    val container = AppContainer.get(LocalContext.current)
    // The view model is scoped to the back-stack entry, so the factory runs only once and a return
    // to Home reuses the same instance.
    val viewModel = viewModel { ContentViewModel(container.mediaRepository) }
    val genres by viewModel.genres.collectAsState()
    val items by viewModel.items.collectAsState()
    Screen("Home") {
        Row {
            TextButton(onClick = { navController.navigate(SearchRoute.route) }) { Text("Search") }
            TextButton(onClick = { navController.navigate(ChannelsRoute.route) }) { Text("Channels") }
            TextButton(onClick = { navController.navigate(SettingsRoute.route) }) { Text("Settings") }
            TextButton(onClick = { navController.navigate(SubtitleRoute.route) }) { Text("Subtitles") }
        }
        LazyRow { itemsIndexed(genres) { index, genre -> TextButton(onClick = { a0(index, 1, viewModel).invoke() }) { Text(genre) } } }
        // Each row opens the anime route, with the item's id as the animeId argument.
        LazyColumn { items(items) { item -> Line(item.name ?: "") { navController.navigate("anime/" + item.id) } } }
    }
}

@Composable
fun SearchScreen(navController: NavHostController) {
    val container = AppContainer.get(LocalContext.current)
    val viewModel = viewModel {
        SearchViewModel(container.tmdbRepository, container.mediaRepository, container.playlists, container.ntvApi, container.prefs)
    }
    val query by viewModel.query.collectAsState()
    val movies by viewModel.movies.collectAsState()
    val tvShows by viewModel.tvShows.collectAsState()
    val animes by viewModel.animes.collectAsState()
    val channels by viewModel.channels.collectAsState()
    val videos by viewModel.videos.collectAsState()
    val snes by viewModel.snesGames.collectAsState()
    val genesis by viewModel.genesisGames.collectAsState()
    val nes by viewModel.nesGames.collectAsState()
    Screen("Search") {
        // Each keystroke goes to updateQuery; the sections below show whatever the view model's
        // flows hold.
        OutlinedTextField(value = query, onValueChange = viewModel::updateQuery, label = { Text("Search") })
        LazyColumn {
            section("Movies", movies) { Line(it.title ?: "") { navController.navigate("movie/" + it.id) } }
            section("TV shows", tvShows) { Line(it.name ?: "") { navController.navigate("tv/" + it.id) } }
            section("Anime", animes) { Line(it.name ?: "") { navController.navigate("anime/" + it.id) } }
            section("Channels", channels) { Line(it.name) { navController.navigate(channelRoute(it)) } }
            section("Videos", videos) { Line(it.title ?: "") { navController.navigate("video/" + it.id) } }
            // The three game platforms share one section shape. The route takes the platform's
            // apiPath and the game's slug, matching GameRoute's two arguments.
            for ((platform, games) in listOf(GamePlatform.SNES to snes, GamePlatform.GENESIS to genesis, GamePlatform.NES to nes)) {
                section(platform.name, games) { Line(it.name ?: it.slug) { navController.navigate("game/" + platform.apiPath + "/" + it.slug) } }
            }
            // More shows only for a query of at least 2 characters.
            item { if (query.length >= 2) TextButton(onClick = { viewModel.loadMore() }) { Text("More") } }
        }
    }
}

/**
 * Adds nothing for an empty list, so a kind with no hits gets no heading.
 */
private fun <T> LazyListScope.section(title: String, list: List<T>, row: @Composable (T) -> Unit) {
    if (list.isEmpty()) return
    item { Text(title, style = MaterialTheme.typography.titleMedium) }
    items(list) { row(it) }
}

/**
 * A channel becomes a stream with no headers, so streamRoute sends "{}" as its header JSON.
 */
private fun channelRoute(channel: IptvChannel) =
    streamRoute(ChqStream(channel.name, channel.url, "Live", "hls", "hls", null, null), channel.name)

@Composable
fun ChannelsScreen(navController: NavHostController) {
    val container = AppContainer.get(LocalContext.current)
    // saved holds channels from stored playlists and channels holds those fetched online; the list
    // shows the saved ones first.
    val saved = remember { mutableStateOf<List<IptvChannel>>(emptyList()) }
    val channels = remember { mutableStateOf<List<IptvChannel>>(emptyList()) }
    val address = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Reads every stored playlist key and joins their channels in key order.
    suspend fun loadSaved() {
        saved.value = container.playlists.keys().flatMap { container.playlists.load(it) }
    }
    LaunchedEffect(Unit) {
        loadSaved()
        // Each source's failure yields an empty list for that source alone, so one failing source
        // does not hide the other.
        val ntv = try {
            // orEmpty treats a reply with no channel list as empty.
            container.ntvApi.getChannels().channels.orEmpty().map {
                // The four fields are packed into one URL, joined with |, and that URL is later
                // handed to the extractor's requestFor.
                IptvChannel(it.channelName ?: "", "ntv://" + it.channelName + "|" + it.channelCode + "|" + it.server + "|" + it.channelId, it.channelImage, it.server, "ntv", it.channelId)
            }
        } catch (e: Exception) {
            emptyList()
        }
        // Channels from the first source come before those of the second.
        channels.value = ntv + try { container.vavoo.getChannels() } catch (e: Exception) { emptyList() }
    }
    Screen("Channels") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = address.value, onValueChange = { address.value = it }, label = { Text("Playlist URL") }, modifier = Modifier.weight(1f))
            // The saved list reloads only when add returns a non-empty result.
            Button(onClick = { scope.launch { if (container.playlists.add(container.client, address.value).isNotEmpty()) loadSaved() } }) { Text("Add") }
        }
        LazyColumn {
            items(saved.value + channels.value) { channel ->
                Line(channel.name + (channel.group?.let { "  ($it)" } ?: "")) {
                    scope.launch {
                        // Vavoo channels are resolved first, NTV ones become their DLHD stream (probed on the
                        // side); the headers travel with the stream.
                        val stream = when (channel.provider) {
                            "vavoo" -> container.vavoo.resolve(channel.url)?.let { ChqStream(channel.name, it.url, "Live", "hls", "hls", null, it.headers) }
                            "ntv" -> container.ntvExtractor.requestFor(channel.url).let { request ->
                                launch { container.ntvExtractor.probe(request) }
                                ChqStream(channel.name, request.url, "Live", "hls", "hls", null, mapOf("Origin" to request.origin, "Referer" to request.origin + "/"))
                            }
                            else -> null
                        } ?: ChqStream(channel.name, channel.url, "Live", "hls", "hls", null, null)
                        // Also reached with the fallback stream: a resolve that gives null, or a
                        // provider other than the two handled, plays the channel's own URL without
                        // headers.
                        navController.navigate(streamRoute(stream, channel.name))
                    }
                }
            }
        }
    }
}

/** The stream route ("player?url=..."): PlayerScreen with the route's arguments. */
@Composable
fun StreamPlayerScreen(navController: NavHostController, args: Bundle?) {
    // An absent or empty headers argument gives an empty map; JSON that is not a string map makes
    // Gson throw here, during composition.
    val headers: Map<String, String> = args?.getString("headers")?.takeIf { it.isNotEmpty() }
        ?.let { Gson().fromJson(it, object : TypeToken<Map<String, String>>() {}.type) } ?: emptyMap()
    // The subtitle URL and start position are fixed, so each play starts at 0 with no preset
    // subtitle; season, episode and tmdbId come from streamRoute's query.
    PlayerScreen(
        videoUrl = args?.getString("url") ?: "",
        videoTitle = args?.getString("title") ?: "",
        headers = headers,
        subtitleUrl = "",
        startPositionSeconds = 0,
        seasonNumber = args?.getInt("season") ?: 0,
        episodeNumber = args?.getInt("episode") ?: 0,
        tmdbId = args?.getString("tmdbId")?.toIntOrNull() ?: 0,
        onBack = { navController.popBackStack() }
    )
}

/** PlayerRoute: the title's sources, from the providers' fan-out or, for an anime episode, its servers; picking one plays it. */
@Composable
fun SourcesScreen(navController: NavHostController, args: Bundle?) {
    // Its application context goes to the media view model, which outlives this screen.
    val context = LocalContext.current
    val container = AppContainer.get(context)
    // These defaults cover a null bundle: the type is movie, and an empty or missing title falls
    // back to the id.
    val type = args?.getString("type") ?: "movie"
    val id = args?.getString("id") ?: ""
    val title = args?.getString("title")?.takeIf { it.isNotEmpty() } ?: id
    // getInt yields 0 for a missing key, so the fallback of 1 applies only when there is no
    // bundle.
    val season = args?.getInt("season") ?: 1
    val episode = args?.getInt("episode") ?: 1
    // Mode "anime" switches the whole screen to an episode's servers, and the id is then an
    // episode id.
    val anime = args?.getString("mode") == "anime"
    // Remembered without a key, so the MediaState keeps the first id even if a later composition
    // brings another.
    val mediaState = remember { MediaState(container.mediaRepository, id) }
    val mediaViewModel = viewModel { MediaViewModel(container.mediaRepository, context.applicationContext) }
    val sourceViewModel = viewModel { StreamSourceViewModel(container.mediaRepository) }
    // Keyed on id only, so a change of type, season or episode alone does not reload.
    LaunchedEffect(id) {
        if (anime) {
            // A failed lookup counts as no servers, so loadServerSources gets an empty list;
            // servers go in sub, dub, raw order.
            val servers = try { container.mediaRepository.getEpisodeServers(id).data } catch (e: Exception) { null }
            mediaViewModel.loadServerSources(mediaState, servers?.let { it.sub + it.dub + it.raw }.orEmpty())
        } else {
            // The key for the fan-out: type tv, id 1399, season 2 and episode 5 give
            // "tv/1399/2/5".
            sourceViewModel.load("$type/$id/$season/$episode")
        }
    }
    // The anime flag picks which pair of flows feeds the list and the status line; it comes from
    // the arguments, so it is fixed for the screen.
    val streams by (if (anime) mediaState.streamsFlow else sourceViewModel.streams).collectAsState()
    val statuses by (if (anime) mediaState.statusFlow else sourceViewModel.statuses).collectAsState()
    val sizes = remember { mutableStateOf(mapOf<String, String>()) }
    Screen("Sources: $title") {
        // Each status reads as its name, its lower-cased state and its count.
        Text(statuses.joinToString("  ") { it.name + " " + it.state.name.lowercase() + " " + it.count })
        LazyColumn {
            items(streams) { stream ->
                LaunchedEffect(stream.url) {
                    // A non-null result is a pair merged into sizes by its first value; the row
                    // below looks its size up by stream URL.
                    val size = runTask(mediaState, stream, 18) as Pair<String, String>?
                    if (size != null) sizes.value = sizes.value + size
                }
                // A torrent has no Content-Length: its row shows the size that its provider read.
                Line(stream.name + "  " + stream.quality + "  " + (sizes.value[stream.url] ?: stream.details.takeIf { stream.type == "torrent" } ?: "")) {
                    // A movie is no episode: the player asks for its subtitles with season and episode 0.
                    val movie = type == "movie"
                    // Anime streams pass an empty tmdbId, which the stream route's screen parses
                    // to 0.
                    navController.navigate(streamRoute(stream, title, if (anime) "" else id, if (movie) 0 else season, if (movie) 0 else episode))
                }
            }
        }
    }
}

@Composable
fun AnimeDetailsScreen(navController: NavHostController, animeId: String, openContent: (String) -> Unit) {
    val repository = AppContainer.get(LocalContext.current).mediaRepository
    val details = remember { mutableStateOf("") }
    val episodes = remember { mutableStateOf(listOf<Pair<String, String>>()) }
    val servers = remember { mutableStateOf("") }
    // All the loads share one try: any failure replaces the details with its message, and lists
    // already set stay as they were.
    LaunchedEffect(animeId) {
        try {
            val info = repository.getAnimeDetails(animeId).data?.anime?.info
            details.value = (info?.name ?: animeId) + "\n" + (info?.description ?: "")
            val list = repository.getEpisodes(animeId).data?.episodes.orEmpty()
            // Each entry pairs the episode id with a label: number 3 titled "Pilot" gives "Episode
            // 3 Pilot".
            episodes.value = list.map { (it.id ?: "") to ("Episode " + it.number + " " + (it.title ?: "")) }
            // Servers are shown for the first episode only, as one comma-separated line.
            list.firstOrNull()?.id?.let { first ->
                servers.value = repository.getEpisodeServers(first).data?.let { data -> (data.sub + data.dub + data.raw).joinToString { it.name + " " + it.category } } ?: ""
            }
        } catch (e: Exception) {
            details.value = "Failed: " + e.message
        }
    }
    Screen("Anime") {
        Text(details.value)
        Text("Servers: " + servers.value)
        LazyColumn {
            // The episode id and label are URI-encoded so their characters cannot split the route;
            // mode=anime makes SourcesScreen look up the episode's servers.
            items(episodes.value) { (episodeId, label) ->
                Line(label) { openContent("anime/" + enc(episodeId) + "?title=" + enc(label) + "&mode=anime") }
            }
        }
    }
}

@Composable
fun VideoScreen(navController: NavHostController, videoId: String) {
    val context = LocalContext.current
    val repository = AppContainer.get(context).mediaRepository
    // Given the application context, which outlives both the screen and the view model.
    val extractor = viewModel { ExtractorViewModel(context.applicationContext) }
    val video = remember { mutableStateOf<EpornerVideoDetail?>(null) }
    val streamUrl by extractor.streamUrl.collectAsState()
    val loading by extractor.loading.collectAsState()
    // A failed fetch leaves the video null, so the title reads "Video" and no Play button shows.
    LaunchedEffect(videoId) { video.value = try { repository.getVideo(videoId) } catch (e: Exception) { null } }
    // Keyed on streamUrl, so it fires each time the extractor publishes a new URL.
    LaunchedEffect(streamUrl) {
        streamUrl?.let {
            navController.navigate(streamRoute(ChqStream(video.value?.title ?: "", it, "Auto", "hls", "hls", null, null), video.value?.title ?: ""))
            // Handed on once: back from the player stays here, and Play extracts anew.
            extractor.streamUrl.value = null
        }
    }
    Screen(video.value?.title ?: "Video") {
        Text((video.value?.lengthMin ?: "") + "  " + (video.value?.views ?: ""))
        val embed = video.value?.embed
        // Disabled while loading, so a second tap cannot start another extraction meanwhile.
        if (embed != null) Button(onClick = { extractor.extract(embed) }, enabled = !loading) { Text("Play") }
    }
}

@Composable
fun GameScreen(navController: NavHostController, platform: String, slug: String) {
    val context = LocalContext.current
    // The view model lives in this back-stack entry, so a download keeps its progress across
    // recompositions.
    val viewModel = viewModel { MediaViewModel(AppContainer.get(context).mediaRepository, context.applicationContext) }
    val progress by viewModel.progress.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val done = remember { mutableStateOf(false) }
    Screen(slug) {
        Text(platform)
        Button(onClick = { viewModel.downloadRom(GamePlatform.of(platform), slug) { done.value = it } }, enabled = !loading) { Text("Download ROM") }
        // The bar stays after a download finishes, showing the last progress value.
        if (loading || done.value) LinearProgressIndicator(progress = { progress })
        if (done.value) Text("Downloaded")
        error?.let { Text(it) }
    }
}

@Composable
fun SettingsScreen() {
    val context = LocalContext.current
    val storage = remember { mutableStateOf<StorageInfo?>(null) }
    val folder = remember { mutableStateOf(context.filesDir) }
    val folders = remember { mutableStateOf(emptyList<File>()) }
    // Both tasks run on the IO dispatcher; the second reruns whenever folder changes.
    LaunchedEffect(Unit) { runTask(context, storage, 17) }
    LaunchedEffect(folder.value) { runTask(folder, folders, 16) }
    val prefs = AppContainer.get(context).prefs
    val scope = rememberCoroutineScope()
    Screen("Settings") {
        // Each switch collects its preference as a flow, starting off until the first value
        // arrives, and writes a change back under its key.
        for ((label, flow, key) in listOf(
            Triple("Show videos", prefs.showVideos, PrefsKeys.SHOW_VIDEOS),
            Triple("Show adult content", prefs.showNsfw, PrefsKeys.SHOW_NSFW)
        )) {
            val on by flow.collectAsState(initial = false)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(checked = on, onCheckedChange = { scope.launch { prefs.set(key, it) } })
                Text(label, Modifier.padding(start = 8.dp))
            }
        }
        // shr 20 divides by 1,048,576 and rounds down, so 5,000,000 free bytes show as 4 MB.
        storage.value?.let { Text("Free " + (it.freeBytes shr 20) + " MB of " + (it.totalBytes shr 20) + " MB") }
        Text(folder.value.path)
        // There is no ".." row at the file system root, where parentFile is null.
        folder.value.parentFile?.let { parent -> Line("..") { folder.value = parent } }
        LazyColumn { items(folders.value) { dir -> Line(dir.name + "/") { folder.value = dir } } }
    }
}

/** Subtitle files of the shared title: one is read ([loadSubtitleText]), and can be shifted into sub_offset.srt ([writeShiftedSubtitle]). */
@Composable
fun SubtitleScreen(titleState: MutableState<Int>, subtitleState: MutableState<String?>, onBack: () -> Unit) {
    val context = LocalContext.current
    val tracks = remember { mutableStateOf(emptyList<SubtitleTrack>()) }
    val text = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Reloads whenever the shared id changes, asking with season and episode 0, as for a movie.
    LaunchedEffect(titleState.value) { tracks.value = SubtitleRepository.fetchSubtitles(titleState.value, 0, 0) }
    Screen("Subtitles") {
        // Text that is not a number sets the id to 0, so clearing the field shows "0".
        OutlinedTextField(value = titleState.value.toString(), onValueChange = { titleState.value = it.toIntOrNull() ?: 0 }, label = { Text("TMDB id") })
        LazyColumn {
            items(tracks.value) { track ->
                Line(track.label + " (" + track.language + ")") {
                    // A later pick overwrites the text that an earlier one loaded.
                    scope.launch { text.value = loadSubtitleText(context, track) }
                }
            }
        }
        // Only the first 300 characters are shown, but the whole text is shifted.
        text.value?.let { content ->
            Text(content.take(300))
            // The shift always starts from the loaded text, so repeated taps rewrite the same +1 s
            // file rather than adding up to +2 s.
            Button(onClick = {
                scope.launch { subtitleState.value = writeShiftedSubtitle(context, content, 1000L).path }
            }) { Text("Shift +1 s") }
        }
        // Shows the path of the last written file, which is kept in the shared state.
        subtitleState.value?.let { Text("Saved: $it") }
        Button(onClick = onBack) { Text("Back") }
    }
}

@Composable
fun FavoritesScreen(navController: NavHostController, titleState: MutableState<Int>, favorites: MutableState<List<String>>) {
    Screen("Favorites") {
        // With no favourites the note shows, and the LazyColumn is still added, with no rows.
        if (favorites.value.isEmpty()) Text("No favourites yet")
        // A favourite is a route, and the text after its first slash becomes the title id:
        // "movie/42" sets 42, while "tv/7?season=1" sets 0.
        LazyColumn { items(favorites.value) { Line(it) { titleState.value = it.substringAfter("/").toIntOrNull() ?: 0; navController.navigate(it) } } }
    }
}
