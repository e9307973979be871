/*
 * Plays a video URL in full screen with Media3 ExoPlayer and draws a Compose overlay of controls
 * driven by touch and D-pad keys. PlayerScreen owns the player, the screen state and the stored
 * subtitle style. Every source change goes through buildMediaSource, whether it is the first load,
 * a picked, auto-selected or delay-shifted subtitle, or turning subtitles off. Subtitle changes go
 * through applySubtitle, and each caller saves the playback position first and seeks back to it
 * afterwards. The dialogs, the seek bar and the buttons are stateless and report choices through
 * callbacks, which PlayerScreen applies to the player and to DataStore.
 */
package com.app.mlounge.ui.screens.player

import android.graphics.Color as AndroidColor
import android.net.Uri
import android.util.TypedValue
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.f
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Forward30
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Replay30
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.SubtitlesOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.datastore.preferences.core.edit
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import com.app.mlounge.data.local.prefs.PlayerPreferenceKeys
import com.app.mlounge.data.local.prefs.dataStore
import com.app.mlounge.ui.theme.AccentColor
import com.app.mlounge.ui.theme.FocusColor
import com.app.mlounge.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Log tag used for every AppLogger call in these functions.
 */
private const val TAG = "CinemaHQ-Player"

/**
 * Lists the given audio groups and reports the tapped one through onSelect. Each row is labelled
 * from the group's first track format: its label, else its language, else a one-based fallback, so
 * the third unlabelled group shows "Audio 3". The row is highlighted from Tracks.Group.isSelected,
 * which is the player's current selection rather than any state kept here.
 */
@Composable
fun AudioTrackDialog(
    tracks: List<Tracks.Group>,
    onSelect: (Tracks.Group) -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(24.dp)) {
                Text("Audio Track", style = MaterialTheme.typography.titleMedium)
                Spacer(modifier = Modifier.height(12.dp))
                tracks.forEachIndexed { index, group ->
                    val format = group.getTrackFormat(0)
                    AudioTrackItem(
                        label = format.label ?: format.language ?: "Audio ${index + 1}",
                        isSelected = group.isSelected,
                        onClick = { onSelect(group) },
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                DialogCloseButton(onClick = onDismiss)
            }
        }
    }
}

/**
 * One focusable row in the audio dialog. A focus border is drawn on top of a selection tint, so a
 * D-pad user sees both which row has focus and which track is active. Indication is turned off, so
 * the border and tint are the only visual feedback.
 */
@Composable
fun AudioTrackItem(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(2.dp, if (isFocused) FocusColor else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .focusable(interactionSource = interactionSource)
            .background(
                if (isSelected) AccentColor.copy(alpha = 0.2f) else Color.Transparent,
                RoundedCornerShape(8.dp),
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Audiotrack,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (isSelected) AccentColor else Color.White.copy(alpha = 0.6f),
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = if (isSelected) AccentColor else Color.White,
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        if (isSelected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "Active",
                modifier = Modifier.size(20.dp),
                tint = AccentColor,
            )
        }
    }
}

/**
 * A round colour swatch with a caption, used by the subtitle settings dialog.
 */
@Composable
fun ColorOption(
    color: Color,
    isSelected: Boolean,
    label: String,
    outlined: Boolean = false,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Focus or selection gives a 3 dp ring. An outlined swatch that is neither focused nor
        // selected gets 1 dp, so a transparent swatch still has a visible edge. Any other swatch
        // gets no ring.
        val borderWidth = if (isFocused || isSelected) 3.dp else if (outlined) 1.dp else 0.dp
        // Focus wins over selection, so a focused swatch that is also selected shows the focus
        // colour.
        val borderColor = when {
            isFocused -> FocusColor
            isSelected -> AccentColor
            else -> Color.White.copy(alpha = 0.3f)
        }
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(color, CircleShape)
                .border(borderWidth, borderColor, CircleShape)
                .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
                .focusable(interactionSource = interactionSource)
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = label,
            color = if (isSelected) AccentColor else Color.White.copy(alpha = 0.5f),
            fontSize = 9.sp,
            maxLines = 1,
        )
    }
}

/**
 * An IconButton that draws a circular focus ring, so the dialog's delay buttons show which one the
 * D-pad is on.
 */
@Composable
fun FocusableIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    IconButton(
        onClick = onClick,
        modifier = modifier.border(2.dp, if (isFocused) FocusColor else Color.Transparent, CircleShape),
        interactionSource = interactionSource,
    ) {
        content()
    }
}

/**
 * Close button shared by the three dialogs, with the same focus border as the list rows.
 */
@Composable
fun DialogCloseButton(onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    TextButton(
        onClick = onClick,
        modifier = Modifier.border(
            2.dp,
            if (isFocused) FocusColor else Color.Transparent,
            RoundedCornerShape(8.dp),
        ),
        interactionSource = interactionSource,
    ) {
        Text("Close")
    }
}

/**
 * Round, semi-transparent overlay button. The icon is drawn at 55% of the button size, so a 56 dp
 * button has an icon of about 30.8 dp.
 */
@Composable
fun PlayerControlButton(
    icon: ImageVector,
    contentDescription: String,
    size: Dp = 44.dp,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val modifier = Modifier
        .size(size)
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
    IconButton(
        onClick = onClick,
        modifier = modifier
            .border(2.dp, if (isFocused) FocusColor else Color.Transparent, CircleShape)
            .background(Color.Black.copy(alpha = 0.5f), CircleShape),
        interactionSource = interactionSource,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(size * 0.55f),
            tint = Color.White,
        )
    }
}

/**
 * Owns the ExoPlayer for as long as this composable stays in the composition and releases it on
 * dispose. The video, the optional subtitle and the start position come from the parameters;
 * tmdbId, seasonNumber and episodeNumber are only passed to the subtitle lookup. Controls hide
 * themselves after 5 s without input. The first key press while they are hidden only brings them
 * back.
 */
@Composable
fun PlayerScreen(
    videoUrl: String,
    videoTitle: String,
    headers: Map<String, String>,
    subtitleUrl: String,
    startPositionSeconds: Int,
    seasonNumber: Int,
    episodeNumber: Int,
    onBack: () -> Unit,
    tmdbId: Int = 0,
) {
    val context = LocalContext.current
    // Shared as MutableState rather than a delegate because resetHideTimer and the key handler
    // write to it from outside this scope.
    val showControls = remember { mutableStateOf(true) }
    // Kept as raw states because they are handed to the helper launched below, while this
    // composable reads them through the delegates that follow.
    val playingState = remember { mutableStateOf(true) }
    var isPlaying by playingState
    var isLoading by remember { mutableStateOf(true) }
    val positionState = remember { mutableLongStateOf(0L) }
    val durationState = remember { mutableLongStateOf(0L) }
    var currentPosition by positionState
    var duration by durationState
    // Created once per composition. The 30 s increments are what seekBack and seekForward on the
    // rewind and forward buttons use.
    val player = remember {
        ExoPlayer.Builder(context)
            .setSeekBackIncrementMs(30000L)
            .setSeekForwardIncrementMs(30000L)
            .build()
    }
    val playPauseFocusRequester = remember { FocusRequester() }
    val rootFocusRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    // The pending auto-hide coroutine, if any. resetHideTimer cancels it before starting a new
    // one, so at most one countdown runs.
    val hideJob = remember { mutableStateOf<Job?>(null) }
    var audioTracks by remember { mutableStateOf<List<Tracks.Group>>(emptyList()) }
    var showAudioDialog by remember { mutableStateOf(false) }
    var availableSubtitles by remember { mutableStateOf<List<SubtitleTrack>>(emptyList()) }
    var isLoadingSubtitles by remember { mutableStateOf(false) }
    var showSubtitleDialog by remember { mutableStateOf(false) }
    var selectedSubtitle by remember { mutableStateOf<SubtitleTrack?>(null) }

    // Stored subtitle size, with 16 sp when nothing has been saved yet.
    val savedSubtitleSize by remember {
        context.dataStore.data.map { it[PlayerPreferenceKeys.SUBTITLE_SIZE] ?: 16f }
    }.collectAsState(initial = 16f)
    val savedSubtitleColor by remember {
        // The default is opaque white, the value of the "White" swatch, so that swatch shows as
        // selected by default.
        context.dataStore.data.map { it[PlayerPreferenceKeys.SUBTITLE_COLOR] ?: AndroidColor.WHITE }
    }.collectAsState(initial = AndroidColor.WHITE)
    // Stored background colour, defaulting to black at alpha 128, which equals the "Semi-Black"
    // swatch in the settings dialog.
    val savedSubtitleBackground by remember {
        context.dataStore.data.map {
            it[PlayerPreferenceKeys.SUBTITLE_BACKGROUND] ?: AndroidColor.argb(128, 0, 0, 0)
        }
    }.collectAsState(initial = AndroidColor.argb(128, 0, 0, 0))

    // The live style values start from the collectAsState initial values. The LaunchedEffects
    // below overwrite them once DataStore emits the stored values, and the settings callbacks
    // overwrite them directly for instant feedback.
    var subtitleSize by remember { mutableFloatStateOf(savedSubtitleSize) }
    var subtitleColor by remember { mutableIntStateOf(savedSubtitleColor) }
    var subtitleBackground by remember { mutableIntStateOf(savedSubtitleBackground) }
    // The delay is kept only in memory, so it starts at 0 each time this screen is entered.
    var subtitleDelayMs by remember { mutableLongStateOf(0L) }
    var showSettingsDialog by remember { mutableStateOf(false) }

    // Keep the live subtitle style in sync with the stored preferences
    LaunchedEffect(savedSubtitleSize) {
        subtitleSize = savedSubtitleSize
    }
    LaunchedEffect(savedSubtitleColor) {
        subtitleColor = savedSubtitleColor
    }
    LaunchedEffect(savedSubtitleBackground) {
        subtitleBackground = savedSubtitleBackground
    }

    // Handles to the latest subtitle apply and delay-shift coroutines, cancelled before a new one
    // starts so rapid choices do not pile up source reloads.
    var subtitleApplyJob by remember { mutableStateOf<Job?>(null) }
    var subtitleDelayJob by remember { mutableStateOf<Job?>(null) }
    // Stays null until the initialize effect builds it. Subtitle switching needs it, which is why
    // auto-selection is keyed on it and onDisable checks for null.
    var dataSourceFactory by remember { mutableStateOf<DataSource.Factory?>(null) }
    var isHls by remember { mutableStateOf(false) }
    var backPressedOnce by remember { mutableStateOf(false) }

    // Clears the back-press flag 2 s after it was set.
    LaunchedEffect(backPressedOnce) {
        if (backPressedOnce) {
            delay(2000)
            backPressedOnce = false
        }
    }

    BackHandler(enabled = false) {
        if (backPressedOnce) {
            onBack()
        } else {
            backPressedOnce = true
            Toast.makeText(context, "Press back again to exit", Toast.LENGTH_SHORT).show()
        }
    }

    // Opens the system content picker. A chosen file is added to the list as a local track with
    // language "und" and applied straight away. The picked URI is usually a content URI, which
    // DefaultDataSource can open. Cancelling the picker gives a null URI, and nothing changes.
    val subtitlePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val localSubtitle = SubtitleTrack(
                label = uri.lastPathSegment ?: uri.toString(),
                url = uri.toString(),
                language = "und",
                isLocal = true,
            )
            availableSubtitles = availableSubtitles + localSubtitle
            selectedSubtitle = localSubtitle
            // Rebuilding the source resets playback to the start, so the position is read first
            // and restored after applySubtitle.
            val position = player.currentPosition
            applySubtitle(player, videoUrl, isHls, dataSourceFactory, localSubtitle)
            player.seekTo(position)
        }
    }

    // Loads the subtitle list for this title whenever tmdbId changes. The loading flag drives the
    // spinner in SubtitleDialog.
    LaunchedEffect(tmdbId) {
        isLoadingSubtitles = true
        availableSubtitles = SubtitleRepository.fetchSubtitles(tmdbId, seasonNumber, episodeNumber)
        isLoadingSubtitles = false
    }

    // Initialize player
    LaunchedEffect(videoUrl) {
        isLoading = true
        try {
            // Drops header values that are blank or the literal strings "None" or "null". For
            // example, a map with a value "Bearer x" and another with "None" sends only the first
            // as a request header.
            val cleanedHeaders = headers.filter { (_, value) ->
                value.isNotBlank() && value != "None" && value != "null"
            }
            // DefaultDataSource sends network URLs through the HTTP factory with those headers and
            // also reads local and content URIs. The same factory is reused for every later
            // rebuild, so headers stay applied after subtitle changes.
            val factory = DefaultDataSource.Factory(
                context,
                DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setDefaultRequestProperties(cleanedHeaders),
            )
            dataSourceFactory = factory
            // The HLS flag decides the MIME type set in buildMediaSource. It is stored so later
            // rebuilds reuse the same choice.
            val hls = videoUrl.contains(".m3u8", ignoreCase = true) ||
                videoUrl.contains("m3u8", ignoreCase = true)
            isHls = hls

            // A non-blank subtitleUrl is always side-loaded as SubRip and flagged as the default
            // text track. A blank one means no subtitle.
            val externalSubtitle = subtitleUrl.takeIf { it.isNotBlank() }?.let {
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(it))
                    .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()
            }

            player.setMediaSource(buildMediaSource(videoUrl, hls, factory, externalSubtitle))
            player.prepare()
            // Seconds become milliseconds, so a resume point of 90 seeks to 90000 ms. Zero or a
            // negative value starts from the beginning.
            if (startPositionSeconds > 0) {
                player.seekTo(startPositionSeconds * 1000L)
            }
            player.playWhenReady = true
        } catch (e: Exception) {
            // Any failure while setting up logs the message and leaves the screen rather than
            // showing a blank player.
            AppLogger.e(TAG, "Failed to start playback: ${e.message}")
            onBack()
        }
    }

    // Whether to pick a subtitle without asking, true unless the preference says otherwise.
    val autoSelectSubtitles by remember {
        context.dataStore.data.map { it[PlayerPreferenceKeys.AUTO_SUBTITLES] ?: true }
    }.collectAsState(initial = true)

    // Pick a subtitle automatically once the list and the data source are ready
    LaunchedEffect(availableSubtitles, autoSelectSubtitles, dataSourceFactory) {
        val factory = dataSourceFactory
        // Runs only when auto mode is on, the data source exists, nothing is selected yet and the
        // list is not empty. Because it sets selectedSubtitle, later changes to the list do not
        // replace a track that was already chosen, whether by this effect or by the user.
        if (autoSelectSubtitles && factory != null && selectedSubtitle == null && availableSubtitles.isNotEmpty()) {
            val track = availableSubtitles.first()
            selectedSubtitle = track
            // Keeps the resume position that the start seeked to.
            val position = player.currentPosition
            applySubtitle(player, videoUrl, isHls, factory, track)
            player.seekTo(position)
        }
    }

    // Mirrors player events into Compose state. The listener is removed on dispose so it does not
    // outlive this composition.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only buffering shows the spinner. Ready, ended and idle all hide it.
                isLoading = playbackState == Player.STATE_BUFFERING
            }

            override fun onTracksChanged(tracks: Tracks) {
                // Keeps only the audio groups. The audio button and dialog read this list.
                audioTracks = tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
            }

            override fun onPlayerError(error: PlaybackException) {
                // Any playback error shows a long toast and leaves the screen.
                Toast.makeText(context, "Playback error: ${error.message}", Toast.LENGTH_LONG).show()
                onBack()
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
        }
    }

    // Update position: position, duration and playing flag once a second, the
    // granularity of the time labels and of the seek bar while it is not being dragged.
    LaunchedEffect(player) {
        // Hands the raw position, duration and playing states to the helper launched for this
        // player, so the time labels, seek bar and play icon read whatever it writes there.
        f(player, positionState, durationState, playingState).invoke(null)
    }

    // Showing the controls restarts the countdown and focuses play/pause. Hiding them moves focus
    // to the root Box, so the next key press still reaches the root key handler.
    LaunchedEffect(showControls.value) {
        if (showControls.value) {
            resetHideTimer(hideJob, scope, showControls)
            playPauseFocusRequester.requestFocus()
        } else {
            rootFocusRequester.requestFocus()
        }
    }

    // Releases the player's resources once the screen leaves the composition. Nothing may use the
    // player after this.
    DisposableEffect(Unit) {
        onDispose {
            player.release()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocusRequester)
            .focusable()
            .pointerInput(Unit) {
                // A tap anywhere outside a button toggles the overlay.
                detectTapGestures {
                    showControls.value = !showControls.value
                }
            }
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) {
                    // Only key-down events are handled here. Key-up always passes through.
                    false
                } else if (!showControls.value) {
                    showControls.value = true
                    resetHideTimer(hideJob, scope, showControls)
                    true
                } else {
                    resetHideTimer(hideJob, scope, showControls)
                    false
                }
            }
    ) {
        AndroidView(
            factory = { viewContext ->
                PlayerView(viewContext).apply {
                    this.player = player
                    // The built-in controller is disabled because the Compose overlay replaces it.
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    setBackgroundColor(AndroidColor.BLACK)
                    // Keeps the display awake while the view is attached.
                    keepScreenOn = true
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                view.subtitleView?.apply {
                    setStyle(
                        CaptionStyleCompat(
                            subtitleColor,
                            subtitleBackground,
                            AndroidColor.TRANSPARENT,
                            CaptionStyleCompat.EDGE_TYPE_NONE,
                            AndroidColor.BLACK,
                            null,
                        )
                    )
                    // Fixes the caption size in sp, overriding the view's default scaling with the
                    // chosen value.
                    setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSize)
                }
            },
        )

        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(56.dp),
                    color = Color.White,
                    strokeWidth = 4.dp,
                )
            }
        }

        if (showControls.value) {
            // Top bar
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.8f), Color.Transparent)))
                    .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 40.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    PlayerControlButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        onClick = {
                            resetHideTimer(hideJob, scope, showControls)
                            onBack()
                        },
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = videoTitle,
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The audio button appears only when there is more than one audio group to
                    // choose from.
                    if (audioTracks.size > 1) {
                        PlayerControlButton(
                            icon = Icons.Filled.Audiotrack,
                            contentDescription = "Audio Track",
                            onClick = {
                                resetHideTimer(hideJob, scope, showControls)
                                showAudioDialog = true
                            },
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                    }
                    // The icon shows whether a subtitle is currently selected.
                    PlayerControlButton(
                        icon = if (selectedSubtitle != null) Icons.Filled.Subtitles else Icons.Filled.SubtitlesOff,
                        contentDescription = "Subtitles",
                        onClick = {
                            resetHideTimer(hideJob, scope, showControls)
                            showSubtitleDialog = true
                        },
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    PlayerControlButton(
                        icon = Icons.Filled.Settings,
                        contentDescription = "Settings",
                        onClick = {
                            resetHideTimer(hideJob, scope, showControls)
                            showSettingsDialog = true
                        },
                    )
                }
            }

            // Bottom controls
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
                    .padding(start = 16.dp, top = 40.dp, end = 16.dp, bottom = 16.dp)
            ) {
                // The seek bar reports both seeks and interactions. Every interaction restarts the
                // hide countdown so the bar does not vanish while in use.
                SeekBar(
                    position = currentPosition,
                    duration = duration,
                    onSeek = { player.seekTo(it) },
                    onInteraction = { resetHideTimer(hideJob, scope, showControls) },
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        text = formatTime(currentPosition),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Text(
                        text = formatTime(duration),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PlayerControlButton(
                        icon = Icons.Filled.Replay30,
                        contentDescription = "Rewind 30s",
                        size = 48.dp,
                        onClick = {
                            player.seekBack()
                            resetHideTimer(hideJob, scope, showControls)
                        },
                    )
                    Spacer(modifier = Modifier.width(36.dp))
                    // Only this button takes a focus requester, so it gets focus each time the
                    // controls appear.
                    PlayerControlButton(
                        icon = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        contentDescription = if (isPlaying) "Pause" else "Play",
                        size = 56.dp,
                        focusRequester = playPauseFocusRequester,
                        onClick = {
                            if (player.isPlaying) player.pause() else player.play()
                            isPlaying = !isPlaying
                            resetHideTimer(hideJob, scope, showControls)
                        },
                    )
                    Spacer(modifier = Modifier.width(36.dp))
                    PlayerControlButton(
                        icon = Icons.Filled.Forward30,
                        contentDescription = "Forward 30s",
                        size = 48.dp,
                        onClick = {
                            player.seekForward()
                            resetHideTimer(hideJob, scope, showControls)
                        },
                    )
                }
            }
        }
    }

    if (showAudioDialog) {
        // Choosing a group sets an audio override on that group's first track, replacing any
        // earlier audio override, and closes the dialog.
        AudioTrackDialog(
            tracks = audioTracks,
            onSelect = { group ->
                player.trackSelectionParameters = player.trackSelectionParameters
                    .buildUpon()
                    .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, 0))
                    .build()
                showAudioDialog = false
            },
            onDismiss = { showAudioDialog = false },
        )
    }

    if (showSubtitleDialog) {
        // Subtitle dialog actions: pick a listed track, turn subtitles off, or load a file through
        // the picker.
        SubtitleDialog(
            subtitles = availableSubtitles,
            isLoading = isLoadingSubtitles,
            selectedSubtitle = selectedSubtitle,
            onSelect = { track ->
                selectedSubtitle = track
                showSubtitleDialog = false
                subtitleApplyJob?.cancel()
                subtitleApplyJob = scope.launch {
                    val position = player.currentPosition
                    applySubtitle(player, videoUrl, isHls, dataSourceFactory, track)
                    player.seekTo(position)
                }
            },
            onDisable = {
                selectedSubtitle = null
                showSubtitleDialog = false
                val factory = dataSourceFactory
                if (factory != null) {
                    scope.launch {
                        val position = player.currentPosition
                        player.setMediaSource(buildMediaSource(videoUrl, isHls, factory, null))
                        player.prepare()
                        player.seekTo(position)
                        player.playWhenReady = true
                    }
                }
            },
            onPickFile = {
                showSubtitleDialog = false
                subtitlePickerLauncher.launch("*/*")
            },
            onDismiss = { showSubtitleDialog = false },
        )
    }

    if (showSettingsDialog) {
        // Each style change updates local state first, so it shows immediately, and then writes
        // DataStore in the background. The write comes back through the saved values with the same
        // value.
        SubtitleSettingsDialog(
            subtitleSize = subtitleSize,
            subtitleColor = subtitleColor,
            subtitleBackground = subtitleBackground,
            subtitleDelayMs = subtitleDelayMs,
            onSizeChange = { size ->
                subtitleSize = size
                scope.launch {
                    context.dataStore.edit { it[PlayerPreferenceKeys.SUBTITLE_SIZE] = size }
                }
            },
            onColorChange = { color ->
                subtitleColor = color
                scope.launch {
                    context.dataStore.edit { it[PlayerPreferenceKeys.SUBTITLE_COLOR] = color }
                }
            },
            onBackgroundChange = { color ->
                subtitleBackground = color
                scope.launch {
                    context.dataStore.edit { it[PlayerPreferenceKeys.SUBTITLE_BACKGROUND] = color }
                }
            },
            onDelayChange = { delayMs ->
                subtitleDelayMs = delayMs
                subtitleDelayJob?.cancel()
                val current = selectedSubtitle
                if (current != null) {
                    subtitleDelayJob = scope.launch {
                        val position = player.currentPosition
                        applySubtitle(player, videoUrl, isHls, dataSourceFactory, shiftedSubtitle(context, current, delayMs))
                        player.seekTo(position)
                    }
                }
            },
            onDismiss = { showSettingsDialog = false },
        )
    }
}

// Restarts the countdown after which the player controls are hidden
fun resetHideTimer(hideJob: MutableState<Job?>, scope: CoroutineScope, showControls: MutableState<Boolean>) {
    hideJob.value?.cancel()
    hideJob.value = scope.launch {
        delay(5000)
        showControls.value = false
    }
}

/**
 * Draws a seek bar that seeks on tap and scrubs with left and right keys. Key scrubs are held in a
 * local drag value and committed after a pause. The bar shows position as a fraction of duration.
 * For 30000 ms out of 120000 ms that is 0.25, and an unknown or zero duration gives 0.
 */
@Composable
fun SeekBar(
    position: Long,
    duration: Long,
    onSeek: (Long) -> Unit,
    onInteraction: () -> Unit,
) {
    val progress = if (duration > 0L) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f
    var isDragging by remember { mutableStateOf(false) }
    var dragProgress by remember { mutableFloatStateOf(0f) }
    // While scrubbing, the bar follows the pending drag value rather than the playback position,
    // so the incoming position does not pull the thumb back.
    val displayProgress = if (isDragging) dragProgress else progress

    // Commit a key-driven scrub once the user stops moving
    LaunchedEffect(isDragging, dragProgress) {
        if (isDragging) {
            delay(500)
            onSeek((dragProgress * duration).toLong())
            isDragging = false
        }
    }

    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    var thumbColor = Color.White
    val trackColor = Color.White.copy(alpha = 0.3f)
    val progressColor = AccentColor
    if (isFocused) {
        thumbColor = progressColor
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp)
            .pointerInput(duration) {
                detectTapGestures { offset ->
                    onInteraction()
                    if (duration > 0L && size.width > 0) {
                        // The tap's x position is mapped to a fraction of the width. On a 1000 px
                        // bar, a tap at 250 px with a 120000 ms duration seeks to 30000 ms.
                        val fraction = (offset.x / size.width).coerceIn(0f, 1f)
                        onSeek((fraction * duration).toLong())
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp)
        ) {
            // Rounds both bars with half their height, giving pill ends. The progress bar is the
            // track scaled by displayProgress.
            val radius = CornerRadius(size.height / 2, size.height / 2)
            drawRoundRect(color = trackColor, cornerRadius = radius)
            drawRoundRect(
                color = progressColor,
                size = Size(size.width * displayProgress, size.height),
                cornerRadius = radius,
            )
        }
        val thumbSize = if (isFocused) 18.dp else 16.dp
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp)
        ) {
            val density = LocalDensity.current
            // The thumb sits at the end of a box whose width is the progress fraction. A floor of
            // 1% keeps that box from collapsing to zero width at the start.
            Box(
                modifier = Modifier
                    .padding(0.dp)
                    .fillMaxWidth(if (displayProgress < 0.01f) 0.01f else displayProgress)
                    .height(32.dp),
                contentAlignment = Alignment.CenterEnd,
            ) {
                Box(
                    modifier = Modifier
                        .size(thumbSize)
                        .background(thumbColor, CircleShape)
                        .border(2.dp, if (isFocused) FocusColor else Color.Transparent, CircleShape)
                        .focusable(interactionSource = interactionSource)
                        .onKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown || duration <= 0L) {
                                return@onKeyEvent false
                            }
                            // Each key press moves 10 s, expressed as a fraction. With a 600000 ms
                            // duration the step is about 0.0167, so Left from 0.5 gives about
                            // 0.4833.
                            val step = 10_000f / duration
                            // Repeated presses build on the pending drag value rather than the
                            // playback position, so several quick presses add up.
                            val start = if (isDragging) dragProgress else progress
                            when (event.key) {
                                Key.DirectionLeft -> {
                                    onInteraction()
                                    dragProgress = (start - step).coerceIn(0f, 1f)
                                    isDragging = true
                                    true
                                }
                                Key.DirectionRight -> {
                                    onInteraction()
                                    dragProgress = (start + step).coerceIn(0f, 1f)
                                    isDragging = true
                                    true
                                }
                                else -> false
                            }
                        }
                )
            }
        }
    }
}

/**
 * Draws the style editor. It only reports values through callbacks, and the caller stores and
 * applies them. Size is 10 to 40 sp. Colours are chosen from fixed swatches, and the delay moves
 * in steps of 250 ms.
 */
@Composable
fun SubtitleSettingsDialog(
    subtitleSize: Float,
    subtitleColor: Int,
    subtitleBackground: Int,
    subtitleDelayMs: Long,
    onSizeChange: (Float) -> Unit,
    onColorChange: (Int) -> Unit,
    onBackgroundChange: (Int) -> Unit,
    onDelayChange: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // Colour ints are compared exactly with the current value, so a stored colour that matches
    // none of these swatches leaves none of them marked as selected.
    val textColors = listOf(
        AndroidColor.WHITE to "White",
        AndroidColor.YELLOW to "Yellow",
        AndroidColor.GREEN to "Green",
        AndroidColor.CYAN to "Cyan",
        AndroidColor.RED to "Red",
        AndroidColor.MAGENTA to "Magenta",
    )
    // Semi-Black, with alpha 128, equals the screen's default background, so it shows as selected
    // until the user changes it.
    val backgroundColors = listOf(
        AndroidColor.argb(128, 0, 0, 0) to "Semi-Black",
        AndroidColor.argb(255, 0, 0, 0) to "Black",
        AndroidColor.TRANSPARENT to "None",
        AndroidColor.argb(160, 50, 50, 50) to "Dark Gray",
    )
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(24.dp)) {
                Text("Subtitle Settings", style = MaterialTheme.typography.titleMedium)
                Spacer(modifier = Modifier.height(16.dp))
                // The label truncates the float, so a slider value of 16.7 shows "Size: 16".
                Text("Size: ${subtitleSize.toInt()}")
                // onValueChange fires for every movement. With PlayerScreen's callback, each move
                // also starts a DataStore write.
                Slider(
                    value = subtitleSize,
                    onValueChange = onSizeChange,
                    valueRange = 10f..40f,
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text("Text Color")
                Spacer(modifier = Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    textColors.forEach { (color, name) ->
                        ColorOption(
                            color = Color(color),
                            isSelected = color == subtitleColor,
                            label = name,
                            onClick = { onColorChange(color) },
                        )
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text("Background")
                Spacer(modifier = Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    backgroundColors.forEach { (color, name) ->
                        ColorOption(
                            color = Color(color),
                            isSelected = color == subtitleBackground,
                            label = name,
                            outlined = color == AndroidColor.TRANSPARENT,
                            onClick = { onBackgroundChange(color) },
                        )
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Delay: $subtitleDelayMs ms", modifier = Modifier.weight(1f))
                    // Each press moves the delay by 250 ms. No bound is applied here, so the value
                    // can go below zero.
                    FocusableIconButton(onClick = { onDelayChange(subtitleDelayMs - 250L) }) {
                        Icon(Icons.Filled.Remove, contentDescription = null, tint = Color.White)
                    }
                    FocusableIconButton(onClick = { onDelayChange(subtitleDelayMs + 250L) }) {
                        Icon(Icons.Filled.Add, contentDescription = null, tint = Color.White)
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                DialogCloseButton(onClick = onDismiss)
            }
        }
    }
}

/**
 * Draws the subtitle chooser: an "Off" row, a file row, and either a spinner or the fetched
 * tracks. Only onDisable, onSelect and onPickFile change anything, and onDismiss just closes the
 * dialog.
 */
@Composable
fun SubtitleDialog(
    subtitles: List<SubtitleTrack>,
    isLoading: Boolean,
    selectedSubtitle: SubtitleTrack?,
    onSelect: (SubtitleTrack) -> Unit,
    onDisable: () -> Unit,
    onPickFile: () -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(24.dp)) {
                Text("Subtitles", style = MaterialTheme.typography.titleMedium)
                Spacer(modifier = Modifier.height(12.dp))
                // "Off" is marked as selected exactly when no subtitle is selected.
                SubtitleItem(
                    label = "Off",
                    isSelected = selectedSubtitle == null,
                    onClick = onDisable,
                )
                // The file row is never shown as selected. A picked file appears as its own row in
                // the list below.
                SubtitleItem(
                    label = "Load from file",
                    isLocal = true,
                    isSelected = false,
                    onClick = onPickFile,
                )
                if (isLoading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                } else {
                    // The selected row is found by comparing each track with selectedSubtitle
                    // using ==.
                    subtitles.forEach { track ->
                        SubtitleItem(
                            label = track.label,
                            isLocal = track.isLocal,
                            isSelected = track == selectedSubtitle,
                            onClick = { onSelect(track) },
                        )
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                DialogCloseButton(onClick = onDismiss)
            }
        }
    }
}

/**
 * Same layout as AudioTrackItem, with a document icon for local files instead of the subtitle
 * icon.
 */
@Composable
fun SubtitleItem(
    label: String,
    isLocal: Boolean = false,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(2.dp, if (isFocused) FocusColor else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .focusable(interactionSource = interactionSource)
            .background(
                if (isSelected) AccentColor.copy(alpha = 0.2f) else Color.Transparent,
                RoundedCornerShape(8.dp),
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = if (isLocal) Icons.Filled.Description else Icons.Filled.Subtitles,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (isSelected) AccentColor else Color.White.copy(alpha = 0.6f),
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = if (isSelected) AccentColor else Color.White,
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        if (isSelected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "Active",
                modifier = Modifier.size(20.dp),
                tint = AccentColor,
            )
        }
    }
}

/**
 * Replaces the player's source with the same video plus one side-loaded subtitle, turns text
 * tracks on and prefers that subtitle's language. It does not restore the position; callers
 * capture it before this call and seek back after. With a null factory it only logs and returns,
 * leaving the current source untouched.
 */
fun applySubtitle(
    player: ExoPlayer,
    videoUrl: String,
    isHls: Boolean,
    dataSourceFactory: DataSource.Factory?,
    subtitle: SubtitleTrack,
) {
    if (dataSourceFactory == null) {
        AppLogger.e(TAG, "Cannot apply subtitle: dataSourceFactory is null")
        return
    }
    val url = subtitle.url
    val label = subtitle.label
    val language = subtitle.language
    val uri = Uri.parse(url)
    val lowerUrl = url.lowercase(Locale.ROOT)
    // Guess the subtitle format from the URL
    val mimeType = when {
        lowerUrl.endsWith(".srt") || lowerUrl.contains(".srt") -> "application/x-subrip"
        lowerUrl.endsWith(".vtt") || lowerUrl.contains(".vtt") || lowerUrl.contains("webvtt") -> "text/vtt"
        lowerUrl.endsWith(".ssa") || lowerUrl.endsWith(".ass") -> "text/x-ssa"
        lowerUrl.endsWith(".ttml") || lowerUrl.endsWith(".xml") -> "application/ttml+xml"
        else -> "application/x-subrip"
    }
    AppLogger.d(TAG, "Applying subtitle: label=$label, url=$url")
    AppLogger.d(TAG, "Subtitle MIME type: $mimeType, lang: $language, isLocal: ${subtitle.isLocal}")
    AppLogger.d(TAG, "Video isHls: $isHls")

    // The subtitle is marked as a default selection and carries its language and label, so the
    // track selector can match it against the preferred language set below.
    val subtitleConfig = MediaItem.SubtitleConfiguration.Builder(uri)
        .setMimeType(mimeType)
        .setLanguage(language)
        .setLabel(label)
        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
        .build()
    // Setting a new source and preparing reloads playback from the default start position, which
    // is why callers seek back afterwards.
    player.setMediaSource(buildMediaSource(videoUrl, isHls, dataSourceFactory, subtitleConfig))
    player.prepare()
    player.playWhenReady = true

    // Builds on the existing parameters, so other settings such as an audio override are kept
    // while text tracks are re-enabled.
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
        .setPreferredTextLanguage(language)
        .build()
    AppLogger.d(TAG, "Subtitle applied via DefaultMediaSourceFactory")
}

/**
 * Builds a progressive or HLS source for the video with at most one side-loaded subtitle. An
 * explicit M3U8 MIME type makes DefaultMediaSourceFactory use HLS. Null lets it infer the format
 * from the URI. Every request goes through the given data source factory.
 */
fun buildMediaSource(
    videoUrl: String,
    isHls: Boolean,
    dataSourceFactory: DataSource.Factory,
    subtitle: MediaItem.SubtitleConfiguration?,
): MediaSource {
    val builder = MediaItem.Builder()
        .setUri(videoUrl)
        .setMimeType(if (isHls) MimeTypes.APPLICATION_M3U8 else null)
    if (subtitle != null) {
        builder.setSubtitleConfigurations(listOf(subtitle))
    }
    val mediaItem = builder.build()
    return DefaultMediaSourceFactory(dataSourceFactory, DefaultExtractorsFactory())
        .createMediaSource(mediaItem)
}

/**
 * Turns milliseconds into a clock string, rounding down to whole seconds. For example, 3725000 ms
 * is 3725 s, which gives "1:02:05", while 65000 ms gives "01:05". Hours appear only when the value
 * is at least one hour.
 */
fun formatTime(timeMs: Long): String {
    val totalSeconds = timeMs / 1000
    val hours = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    val seconds = totalSeconds % 60
    return if (hours > 0L) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }
}
