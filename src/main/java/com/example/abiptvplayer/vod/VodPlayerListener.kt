/*
 * Mirrors ExoPlayer events into Compose state. The first READY state of a movie seeks to its saved
 * position, using the same 30-second and last-60-second thresholds as PlayerDisposable. Each
 * playback error advances urlIndexState to the next candidate URL, and an error message appears
 * only when the last URL fails.
 */
package com.example.abiptvplayer.vod

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class VodPlayerListener(
    private val isPlayingState: MutableState<Boolean>,
    private val movieId: Int?,
    private val context: Context,
    private val player: ExoPlayer,
    private val isBufferingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val firstReadyState: MutableState<Boolean>,
    private val urls: List<String>,
    private val urlIndexState: MutableIntState,
    private val controlsVisibleState: MutableState<Boolean>,
    private val controlsActivityKeyState: MutableIntState
) : Player.Listener {
    override fun onIsPlayingChanged(value: Boolean) { isPlayingState.value = value }
    override fun onPlaybackStateChanged(playbackState: Int) {
        // IDLE also counts as buffering.
        isBufferingState.value = playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_IDLE
        if (playbackState == Player.STATE_READY) {
            isBufferingState.value = false
            errorState.value = null
            // firstReadyState limits the resume seek to once, so READY states after later seeks or
            // rebuffering don't jump back.
            if (!firstReadyState.value && movieId != null) {
                firstReadyState.value = true
                val saved = MovieProgressStore.getProgress(context, movieId)
                if (saved > 30_000L) {
                    val duration = player.duration
                    if (duration <= 0L || saved < duration - 60_000L) player.seekTo(saved)
                }
            }
        }
    }
    override fun onPlayerError(playbackException: PlaybackException) {
        isBufferingState.value = false
        // Only the index changes here; this listener doesn't load the next URL itself.
        if (urlIndexState.intValue < urls.lastIndex) urlIndexState.intValue = urlIndexState.intValue + 1
        else { errorState.value = "Unable to play this video."; controlsVisibleState.showControls(controlsActivityKeyState) }
    }
}
