/*
 * Shows live TV in three panes: a filter sidebar, a channel list and a video player. Channels from
 * SessionManager are narrowed by the chosen filter into displayedChannels. Picking a channel sets
 * selectedChannel, and an effect keyed on it builds the stream URL and starts the ExoPlayer. The
 * screen's state holders are shared with listener and action objects that react to player, Cast
 * and touch events, while keyed effects save favourites and history through LiveChannelStore,
 * apply video size caps and hide overlays after a delay. Two helpers at the end apply brightness
 * and volume levels to the window and the music stream.
 */
package com.example.abiptvplayer.livetv

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.example.abiptvplayer.R
import com.example.abiptvplayer.data.LiveCategoryItem
import com.example.abiptvplayer.data.LiveStreamItem
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.data.api.RetrofitClient
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * These are the filter keys held in selectedFilter; a category filter is instead the string
 * "category:" followed by that category's id, which the sidebar builds.
 */
private const val FILTER_ALL = "all"
private const val FILTER_FAVOURITES = "favourites"
private const val FILTER_RECENT = "recent"

/**
 * A fixed palette used by every composable on this screen.
 */
private val Blue = Color(0xFF0967E8)
private val DeepBlue = Color(0xFF064CB8)
private val Background = Color(0xFFF4F8FE)
private val PanelBackground = Color(0xFFFFFFFF)
private val SelectedBlue = Color(0xFFE7F0FF)
private val Border = Color(0xFFDCE7F5)
private val TextDark = Color(0xFF111827)
private val TextGray = Color(0xFF69778D)

// The largest video size for each smart quality level; level 0 has no cap.
private val qualityCaps = listOf(1920 to 1080, 1280 to 720, 854 to 480)

/**
 * The whole screen; it owns the ExoPlayer for as long as it stays in composition and releases it
 * when it leaves.
 */
@Composable
fun LiveTvScreen(
    onBack: () -> Unit
) {
    // The system back gesture leaves the screen through the same onBack as both on-screen back
    // buttons.
    BackHandler(onBack = onBack)

    val context = LocalContext.current
    // This cast throws unless LocalContext is an Activity; the Activity's window is needed to
    // change brightness.
    val activity = context as Activity
    val channels = SessionManager.liveTv
    // With no credentials, categories are never loaded and no channel can start playing, because
    // both effects return early.
    val credentials = SessionManager.credentials

    val selectedChannel = remember { mutableStateOf<LiveStreamItem?>(null) }
    // Raising this number reruns the stream effect below, even when the channel stays the same.
    val playbackAttempt = remember { mutableIntStateOf(0) }
    // A value of 0 means no video size cap; levels 1 to 3 pick the entry of qualityCaps at index
    // level minus one.
    val smartQualityLevel = remember { mutableIntStateOf(0) }
    val playbackReady = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(false) }
    val playbackError = remember { mutableStateOf<String?>(null) }

    val controlsVisible = remember { mutableStateOf(false) }
    // A change to any of these keys restarts its matching hide timer below, so ongoing activity
    // keeps a control or indicator on screen.
    val controlsActivityKey = remember { mutableIntStateOf(0) }
    val showBrightnessIndicator = remember { mutableStateOf(false) }
    val showVolumeIndicator = remember { mutableStateOf(false) }
    val brightnessActivityKey = remember { mutableIntStateOf(0) }
    val volumeActivityKey = remember { mutableIntStateOf(0) }

    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    // The value is kept at 1 or more so the division for volumeLevel can never be by zero.
    val maxVolume = remember { audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1) }
    // A window brightness below zero means the system default, shown as the middle of the range.
    val brightnessLevel = remember {
        mutableFloatStateOf(activity.window.attributes.screenBrightness.takeIf { it >= 0f } ?: 0.5f)
    }
    val volumeLevel = remember {
        // Starts from the current music volume as a fraction; for example, 7 of 15 steps gives
        // about 0.47.
        mutableFloatStateOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume.toFloat())
    }

    // These are state lists, so adding or removing an id recomposes every reader and is picked up
    // by the snapshotFlow savers.
    val favoriteIds = remember { LiveChannelStore.getFavourites(context).toMutableStateList() }
    val historyIds = remember { LiveChannelStore.getHistory(context).toMutableStateList() }
    var selectedFilter by remember { mutableStateOf(FILTER_ALL) }
    var categories by remember { mutableStateOf<List<LiveCategoryItem>>(emptyList()) }

    // No Cast framework means no Cast context, and Cast is left out.
    val castContext = remember { runCatching { CastContext.getSharedInstance(context) }.getOrNull() }
    // Starts from any session already running. It is kept in state and shared with
    // CastSessionListener below, so the overlay reads the latest value.
    val castSession = remember { mutableStateOf(castContext?.sessionManager?.currentCastSession) }

    // The player is built once for this screen and released by the dispose effect that follows the
    // listener effect.
    val player = remember { ExoPlayer.Builder(context).build() }

    // The categories are loaded once; a failed load leaves just the fixed filters.
    LaunchedEffect(credentials) {
        val login = credentials ?: return@LaunchedEffect
        // Any error while fetching or parsing gives an empty list, so the sidebar shows only the
        // fixed filters.
        categories = runCatching {
            RetrofitClient.getApi(login.serverUrl).getLiveCategories(login.username, login.password)
        }.getOrDefault(emptyList())
    }

    // Favourites and history are saved whenever they change, so they outlive the screen.
    LaunchedEffect(Unit) {
        // toList copies the contents, so each change emits a new value. snapshotFlow also emits
        // the starting list once, which writes back what was just loaded.
        snapshotFlow { favoriteIds.toList() }.collect { LiveChannelStore.saveFavourites(context, it) }
    }
    LaunchedEffect(Unit) {
        snapshotFlow { historyIds.toList() }.collect { LiveChannelStore.saveHistory(context, it) }
    }

    // Keyed on the player, so the listener is added once and removed when the screen leaves; it is
    // handed the playback, quality and retry state holders.
    DisposableEffect(player) {
        val listener = PlayerStateListener(
            playbackReady,
            castSession,
            smartQualityLevel,
            selectedChannel,
            isBuffering,
            playbackError,
            isPlaying,
            playbackAttempt
        )
        player.addListener(listener)
        PlayerListenerDisposable(player, listener)
    }

    DisposableEffect(player) {
        // Frees the player's resources; nothing may use the player after this runs.
        onDispose { player.release() }
    }

    // Without a Cast context, no session listener is registered here.
    DisposableEffect(castContext, player) {
        if (castContext == null) {
            NoOpDisposableEffect()
        } else {
            val listener = CastSessionListener(player, castSession)
            castContext.sessionManager.addSessionManagerListener(listener, CastSession::class.java)
            CastListenerDisposable(castContext, listener)
        }
    }

    // A new channel or a retry after a failed start prepares the stream again.
    LaunchedEffect(selectedChannel.value, playbackAttempt.intValue) {
        // Any missing piece ends the effect early and leaves the player as it was.
        val channel = selectedChannel.value ?: return@LaunchedEffect
        val login = credentials ?: return@LaunchedEffect
        val streamId = channel.streamId ?: return@LaunchedEffect
        // setMediaItem replaces the current item. The URL is the server, then live, username,
        // password and the stream id with .ts. Trimming a trailing slash keeps a single slash
        // before live, so stream 42 ends in /live/<user>/<pass>/42.ts.
        player.setMediaItem(
            MediaItem.fromUri("${login.serverUrl.trimEnd('/')}/live/${login.username}/${login.password}/$streamId.ts")
        )
        // prepare loads the new item, and play then starts it as soon as enough has been buffered.
        player.prepare()
        player.play()
    }

    // The parameters are rebuilt from the current ones, so only the size cap changes.
    LaunchedEffect(smartQualityLevel.intValue) {
        val level = smartQualityLevel.intValue
        val builder = player.trackSelectionParameters.buildUpon()
        // Level 0 looks up index -1, and level 4 or higher runs past the end of the list; both
        // give null and remove the cap. Level 2, for example, caps the video at 1280 by 720.
        val cap = qualityCaps.getOrNull(level - 1)
        if (cap == null) builder.clearVideoSizeConstraints() else builder.setMaxVideoSize(cap.first, cap.second)
        player.trackSelectionParameters = builder.build()
    }

    // Controls and indicators hide a few seconds after their activity key last changed.
    LaunchedEffect(controlsVisible.value, controlsActivityKey.intValue) {
        // A change to either key cancels a running delay and starts it again, so a tap at 0 s and
        // another at 3 s hide the controls at 7 s.
        if (controlsVisible.value) {
            delay(4.seconds)
            controlsVisible.value = false
        }
    }
    LaunchedEffect(showBrightnessIndicator.value, brightnessActivityKey.intValue) {
        if (showBrightnessIndicator.value) {
            // Each indicator hides 1.5 s after its last activity, by the same restart rule as the
            // controls.
            delay(1.5.seconds)
            showBrightnessIndicator.value = false
        }
    }
    LaunchedEffect(showVolumeIndicator.value, volumeActivityKey.intValue) {
        if (showVolumeIndicator.value) {
            delay(1.5.seconds)
            showVolumeIndicator.value = false
        }
    }

    // The id lists are passed as copies because the state list object itself never changes. A copy
    // compares by its contents, so any favourite or history change recomputes the result.
    val displayedChannels = remember(channels, selectedFilter, favoriteIds.toList(), historyIds.toList()) {
        when {
            // Favourite channels keep their server order here, unlike the recent filter.
            selectedFilter == FILTER_FAVOURITES -> channels.filter { it.streamId in favoriteIds }
            // History is newest first, and that order is kept.
            selectedFilter == FILTER_RECENT -> historyIds.mapNotNull { id -> channels.firstOrNull { it.streamId == id } }
            // The prefix is stripped, and the rest is compared as a string with each channel's
            // categoryId.
            selectedFilter.startsWith("category:") -> {
                val categoryId = selectedFilter.removePrefix("category:")
                channels.filter { it.categoryId == categoryId }
            }
            else -> channels
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                .background(Color.White)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(42.dp)) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back", tint = TextDark)
            }
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(46.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.app_logo),
                    contentDescription = "AB IPTV Player",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
            Spacer(Modifier.width(7.dp))
            Column {
                Text("AB IPTV PLAYER", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("Live TV Channels", color = Blue, fontSize = 8.sp)
            }
            Spacer(Modifier.weight(1f))
            Column(horizontalAlignment = Alignment.End) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.LiveTv, null, Modifier.size(19.dp), tint = Blue)
                    Spacer(Modifier.width(6.dp))
                    Text("LIVE TV", color = DeepBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                // Shows how many channels the filter keeps against the full list, for example "12
                // of 340".
                Text("${displayedChannels.size} of ${channels.size}", color = TextGray, fontSize = 8.sp)
            }
        }

        HorizontalDivider(color = Border)

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Card(
                modifier = Modifier
                    .width(200.dp)
                    .fillMaxHeight(),
                shape = RoundedCornerShape(13.dp),
                colors = CardDefaults.cardColors(containerColor = PanelBackground),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 6.dp)
                ) {
                    // Three fixed filters come first, followed by one row per category.
                    item {
                        LiveSidebarRow(Icons.Outlined.GridView, "ALL", channels.size, selectedFilter == FILTER_ALL) {
                            selectedFilter = FILTER_ALL
                        }
                    }
                    item {
                        // This counts saved ids, so it can be larger than the favourites list when
                        // a saved id matches no current channel.
                        LiveSidebarRow(Icons.Outlined.FavoriteBorder, "FAVOURITES", favoriteIds.size, selectedFilter == FILTER_FAVOURITES) {
                            selectedFilter = FILTER_FAVOURITES
                        }
                    }
                    item {
                        LiveSidebarRow(Icons.Outlined.History, "RECENT", historyIds.size, selectedFilter == FILTER_RECENT) {
                            selectedFilter = FILTER_RECENT
                        }
                    }
                    // Categories with a missing or blank id are left out, and the id also serves
                    // as the row key.
                    items(categories.filter { !it.categoryId.isNullOrBlank() }, key = { it.categoryId.orEmpty() }) { category ->
                        val categoryKey = "category:${category.categoryId}"
                        LiveSidebarRow(
                            Icons.Outlined.Category,
                            category.categoryName.orEmpty().uppercase(),
                            channels.count { it.categoryId == category.categoryId },
                            selectedFilter == categoryKey
                        ) { selectedFilter = categoryKey }
                    }
                }
            }

            Spacer(Modifier.width(8.dp))

            Card(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                shape = RoundedCornerShape(13.dp),
                colors = CardDefaults.cardColors(containerColor = PanelBackground),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                // An empty result from any filter shows a message instead of an empty list.
                if (displayedChannels.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No channels found", color = TextGray, fontSize = 12.sp)
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 6.dp)
                    ) {
                        // Rows are keyed by stream id, falling back to the channel name when the
                        // id is null.
                        items(displayedChannels, key = { it.streamId ?: it.name.orEmpty() }) { channel ->
                            LiveChannelRow(
                                channel = channel,
                                selected = channel == selectedChannel.value,
                                favourite = channel.streamId in favoriteIds,
                                onClick = remember(channel) {
                                    // Remembered per channel, so the row gets the same click
                                    // object across recompositions. It is handed the state holders
                                    // for selection, retry count, quality level, playback flags
                                    // and history.
                                    SelectChannelAction(
                                        channel,
                                        selectedChannel,
                                        playbackAttempt,
                                        smartQualityLevel,
                                        playbackReady,
                                        isBuffering,
                                        playbackError,
                                        historyIds
                                    )
                                },
                                onFavouriteClick = remember(channel) { FavoriteToggleAction(channel, favoriteIds) }
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.width(8.dp))

            Box(
                modifier = Modifier
                    .weight(1.4f)
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(13.dp))
                    .background(Color.Black)
            ) {
                // The factory runs once, when the view is created: it inflates the player layout
                // and sends the player's video to the layout's SurfaceView.
                AndroidView(
                    factory = { viewContext ->
                        LayoutInflater.from(viewContext).inflate(R.layout.fullscreen_player_view, null).also { view ->
                            player.setVideoSurfaceView(view.findViewById<SurfaceView>(R.id.fullscreenPlayerView))
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )

                // Taps show the controls; vertical drags change brightness (left) and volume (right).
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) {
                            // A tap shows the controls and bumps the activity key, which restarts
                            // the four-second hide timer even when the controls are already
                            // visible.
                            detectTapGestures {
                                controlsVisible.value = true
                                controlsActivityKey.intValue = controlsActivityKey.intValue + 1
                            }
                        }
                        .pointerInput(
                            Unit,
                            LiveTvDragHandler(
                                controlsVisible,
                                controlsActivityKey,
                                showBrightnessIndicator,
                                showVolumeIndicator,
                                brightnessActivityKey,
                                volumeActivityKey,
                                activity,
                                brightnessLevel,
                                maxVolume,
                                audioManager,
                                volumeLevel
                            )
                        )
                )

                // The overlays take priority in this order: no channel, then casting, then an
                // error, then buffering. When none of these holds, the video shows with no
                // overlay.
                val channel = selectedChannel.value
                // Only a connected session counts as casting; otherwise the local playback state
                // is shown.
                val casting = castSession.value?.isConnected == true
                when {
                    channel == null -> PlayerMessage("Select a channel to start watching")
                    casting -> PlayerMessage("CASTING: ${channel.name.orEmpty()}")
                    playbackError.value != null -> PlayerMessage(playbackError.value.orEmpty())
                    isBuffering.value -> CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(36.dp),
                        color = Color.White
                    )
                }

                // Brightness sits on the left and volume on the right, matching the sides where
                // their drags are made.
                if (showBrightnessIndicator.value) {
                    LevelIndicator("Brightness", brightnessLevel.floatValue, Modifier.align(Alignment.CenterStart))
                }
                if (showVolumeIndicator.value) {
                    LevelIndicator("Volume", volumeLevel.floatValue, Modifier.align(Alignment.CenterEnd))
                }

                // The control bar appears only with a selected channel, because it shows that
                // channel's name and favourite state.
                if (controlsVisible.value && channel != null) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .background(Color.Black.copy(alpha = 0.6f))
                            .padding(horizontal = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back", tint = Color.White)
                        }
                        Text(
                            text = channel.name.orEmpty(),
                            modifier = Modifier.weight(1f),
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The button follows the isPlaying state, so its icon and its action
                        // always agree with each other.
                        IconButton(onClick = { if (isPlaying.value) player.pause() else player.play() }) {
                            Icon(
                                imageVector = if (isPlaying.value) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                                contentDescription = if (isPlaying.value) "Pause" else "Play",
                                tint = Color.White
                            )
                        }
                        // A new toggle object is made on each recomposition here, unlike the
                        // remembered ones in the channel list.
                        IconButton(onClick = FavoriteToggleAction(channel, favoriteIds)) {
                            Icon(
                                imageVector = if (channel.streamId in favoriteIds) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
                                contentDescription = "Favourite",
                                tint = if (channel.streamId in favoriteIds) Color(0xFFFF5252) else Color.White
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One filter row showing an icon, a title and a count, highlighted when it is selected.
 */
@Composable
private fun LiveSidebarRow(
    icon: ImageVector,
    title: String,
    count: Int,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The order of modifiers matters. The outer padding spaces the rows, clip before background
    // rounds the highlight, clickable after clip keeps the ripple inside the rounded shape, and
    // the inner padding after clickable leaves the whole row tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(43.dp)
            .padding(horizontal = 7.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(if (selected) SelectedBlue else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, Modifier.size(17.dp), tint = if (selected) Blue else TextGray)
        Spacer(Modifier.width(8.dp))
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = if (selected) DeepBlue else TextDark,
            fontSize = 8.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(count.toString(), color = if (selected) Blue else TextGray, fontSize = 8.sp)
    }
}

/**
 * One channel row with the channel's logo, its name and a favourite button.
 */
@Composable
private fun LiveChannelRow(
    channel: LiveStreamItem,
    selected: Boolean,
    favourite: Boolean,
    onClick: () -> Unit,
    onFavouriteClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 7.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(if (selected) SelectedBlue else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .background(Color(0xFFE9F1FC), RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.Center
        ) {
            // A missing or blank logo URL falls back to the live TV icon; otherwise Coil loads the
            // image from the URL.
            if (!channel.streamIcon.isNullOrBlank()) {
                AsyncImage(
                    model = channel.streamIcon,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            } else {
                Icon(Icons.Outlined.LiveTv, null, Modifier.size(20.dp), tint = Blue)
            }
        }
        Spacer(Modifier.width(10.dp))
        Text(
            text = channel.name.orEmpty(),
            modifier = Modifier.weight(1f),
            color = if (selected) DeepBlue else TextDark,
            fontSize = 10.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The heart is its own button, so a tap on it toggles the favourite and does not go
        // through the row's onClick.
        IconButton(onClick = onFavouriteClick, modifier = Modifier.size(34.dp)) {
            Icon(
                imageVector = if (favourite) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
                contentDescription = "Favourite",
                modifier = Modifier.size(17.dp),
                tint = if (favourite) Color(0xFFFF5252) else TextGray
            )
        }
    }
}

/**
 * Centred white text over the whole player area, used for the prompt, casting and error states.
 */
@Composable
private fun PlayerMessage(text: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A small dark label showing brightness or volume as a percentage.
 */
@Composable
private fun LevelIndicator(label: String, level: Float, modifier: Modifier) {
    Column(
        modifier = modifier
            .padding(12.dp)
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(label, color = Color.White, fontSize = 9.sp)
        // The 0..1 level is shown rounded to a whole percent; for example, 0.474 becomes 47%.
        Text("${(level * 100).roundToInt()}%", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Moves the brightness level by delta, kept in 0..1, and applies it to the window.
 */
internal fun changeBrightness(activity: Activity, brightnessLevel: MutableFloatState, delta: Float) {
    // For example, 0.9 plus a delta of 0.2 stops at 1.0.
    brightnessLevel.floatValue = (brightnessLevel.floatValue + delta).coerceIn(0f, 1f)
    // The window attributes are read, changed and then assigned back; the assignment is what makes
    // the window apply the new brightness.
    val attributes = activity.window.attributes
    attributes.screenBrightness = brightnessLevel.floatValue
    activity.window.attributes = attributes
}

/**
 * Moves the volume level by delta, kept in 0..1, and applies it as the music stream's volume.
 */
internal fun changeVolume(maxVolume: Int, audioManager: AudioManager, volumeLevel: MutableFloatState, delta: Float) {
    // The level is clamped the same way before it is turned into volume steps.
    volumeLevel.floatValue = (volumeLevel.floatValue + delta).coerceIn(0f, 1f)
    // The fraction is turned into whole steps; for example, 0.6 of 15 steps gives 9. Passing flags
    // 0 changes the volume without showing the system volume panel.
    audioManager.setStreamVolume(
        AudioManager.STREAM_MUSIC,
        (volumeLevel.floatValue * maxVolume).roundToInt(),
        0
    )
}
