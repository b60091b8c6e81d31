package com.example.abiptvplayer.vod

import android.app.Activity
import android.view.LayoutInflater
import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.example.abiptvplayer.R
import com.example.abiptvplayer.data.SessionManager
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

private val Blue = Color(0xFF0967E8)

/**
 * Plays urls in order, moving to the next one on error. For a movie (streamId not null) title holds
 * its container extension, and the movie's own URLs play before the given ones.
 */
@Composable
fun VodPlayerScreen(
    streamId: Int?,
    title: String,
    urls: List<String>,
    onBack: () -> Unit
) {
    // System back goes to onBack, the same path as the back button.
    BackHandler(onBack = onBack)

    val context = LocalContext.current
    val credentials = SessionManager.credentials
    val playUrls = remember(streamId, title, urls) {
        if (streamId != null && credentials != null) buildMovieUrls(credentials, streamId, title) + urls else urls
    }
    val shownTitle = remember(streamId, title) {
        if (streamId == null) title
        else SessionManager.movies.firstOrNull { it.movieStreamId() == streamId }?.movieDisplayName() ?: "Movie"
    }

    val isPlaying = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val firstReady = remember { mutableStateOf(false) }
    val urlIndex = remember { mutableIntStateOf(0) }
    val controlsVisible = remember { mutableStateOf(true) }
    val controlsActivityKey = remember { mutableIntStateOf(0) }

    val player = remember { ExoPlayer.Builder(context).build() }
    val listener = remember {
        VodPlayerListener(
            isPlaying,
            streamId,
            context,
            player,
            isBuffering,
            error,
            firstReady,
            playUrls,
            urlIndex,
            controlsVisible,
            controlsActivityKey
        )
    }

    DisposableEffect(player) {
        player.addListener(listener)
        PlayerDisposable(streamId, player, context, listener)
    }

    // The system bars are hidden while the player shows.
    val window = (context as? Activity)?.window
    DisposableEffect(window) {
        window?.let { WindowCompat.getInsetsController(it, it.decorView).hide(WindowInsetsCompat.Type.systemBars()) }
        SystemBarsDisposable(window)
    }

    LaunchedEffect(urlIndex.intValue) {
        val url = playUrls.getOrNull(urlIndex.intValue)
        if (url == null) {
            isBuffering.value = false
            error.value = "Unable to play this video."
            return@LaunchedEffect
        }
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.play()
    }

    // The controls hide a few seconds after their activity key last changed.
    LaunchedEffect(controlsVisible.value, controlsActivityKey.intValue) {
        if (controlsVisible.value) {
            delay(4.seconds)
            controlsVisible.value = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        AndroidView(
            factory = { viewContext ->
                LayoutInflater.from(viewContext).inflate(R.layout.fullscreen_player_view, null).also { view ->
                    player.setVideoSurfaceView(view.findViewById<SurfaceView>(R.id.fullscreenPlayerView))
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    detectTapGestures { controlsVisible.showControls(controlsActivityKey) }
                }
        )

        val message = error.value
        when {
            message != null -> Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(message, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(12.dp))
                Button(onClick = onBack, colors = ButtonDefaults.buttonColors(containerColor = Blue)) {
                    Text("BACK", fontWeight = FontWeight.Bold)
                }
            }

            isBuffering.value -> CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(40.dp),
                color = Color.White
            )
        }

        if (controlsVisible.value) {
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
                Text(
                    text = shownTitle,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            if (message == null) {
                IconButton(
                    onClick = {
                        if (isPlaying.value) player.pause() else player.play()
                        controlsVisible.showControls(controlsActivityKey)
                    },
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(64.dp)
                ) {
                    Icon(
                        imageVector = if (isPlaying.value) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                        contentDescription = if (isPlaying.value) "Pause" else "Play",
                        modifier = Modifier.size(44.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}

/**
 * Shows the player controls and bumps their activity key, so their hide timer starts again.
 */
internal fun MutableState<Boolean>.showControls(key: MutableIntState) {
    value = true
    key.intValue = key.intValue + 1
}
