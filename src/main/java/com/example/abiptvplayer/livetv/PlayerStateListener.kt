/*
 * Maps ExoPlayer callbacks into Compose state for buffering, playing, errors and the smart quality
 * level. Once playback has first been ready, each later buffering state raises the quality level
 * by one, capped at 3, while no connected cast session exists. If an error arrives before the
 * first ready state, buffering stays on and the attempt counter is incremented, up to two times.
 * After that, or once playback had been ready, the error message is shown. While any cast session
 * is stored, errors only clear buffering.
 */
package com.example.abiptvplayer.livetv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.example.abiptvplayer.data.LiveStreamItem
import com.google.android.gms.cast.framework.CastSession

class PlayerStateListener(
    private val playbackReadyState: MutableState<Boolean>,
    private val castSessionState: MutableState<CastSession?>,
    private val smartQualityLevelState: MutableIntState,
    private val selectedChannelState: MutableState<LiveStreamItem?>,
    private val isBufferingState: MutableState<Boolean>,
    private val playbackErrorState: MutableState<String?>,
    private val isPlayingState: MutableState<Boolean>,
    private val playbackAttemptState: MutableIntState
) : Player.Listener
{
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Rebuffering after playback was ready raises the smart quality level (max 3) unless casting
        if (playbackState == Player.STATE_BUFFERING && playbackReadyState.value) {
            // The != true check covers both a null session and a disconnected one.
            if (castSessionState.value?.isConnected != true) {
                // For example, level 2 becomes 3, and level 3 stays at 3.
                val nextLevel = (smartQualityLevelState.intValue + 1)
                    .coerceAtMost(3)
                smartQualityLevelState.intValue = nextLevel
            }
        }
        // While a channel is selected, IDLE also counts as buffering. With no channel selected,
        // buffering is always false.
        isBufferingState.value = selectedChannelState.value != null &&
            (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_IDLE)
        if (playbackState == Player.STATE_READY) {
            // Setting the ready flag makes any later buffering count as rebuffering in the check
            // above.
            playbackReadyState.value = true
            isBufferingState.value = false
            playbackErrorState.value = null
        }
        if (playbackState == Player.STATE_ENDED) {
            isBufferingState.value = false
        }
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlayingState.value = playing
    }

    override fun onPlayerError(error: PlaybackException) {
        // This checks only that a session is stored, not that it is connected, unlike the quality
        // check.
        if (castSessionState.value != null) {
            isBufferingState.value = false
            return
        }
        // Once playback has been ready, or when no channel is selected, the attempt counter is
        // skipped and the message is shown directly.
        if (playbackReadyState.value || selectedChannelState.value == null) {
            isBufferingState.value = false
            playbackErrorState.value = "Unable to play this channel."
            return
        }
        val attempt = playbackAttemptState.intValue
        // At attempt 0 or 1 the error keeps buffering on and increments the counter. A third
        // error, at 2, shows the message.
        if (attempt < 2) {
            isBufferingState.value = true
            playbackAttemptState.intValue = attempt + 1
        } else {
            isBufferingState.value = false
            playbackErrorState.value = "Unable to play this channel."
        }
    }
}
