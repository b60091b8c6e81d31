package com.example.abiptvplayer.livetv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.example.abiptvplayer.data.LiveStreamItem
import com.google.android.gms.cast.framework.CastSession

/**
 * Maps player events to UI state, stepping quality down on rebuffering and retrying failed starts.
 */
class PlayerStateListener(
    private val playbackReadyDelegate: MutableState<Boolean>,
    private val castSessionDelegate: MutableState<CastSession?>,
    private val smartQualityLevelDelegate: MutableIntState,
    private val selectedChannelDelegate: MutableState<LiveStreamItem?>,
    private val isBufferingDelegate: MutableState<Boolean>,
    private val playbackErrorDelegate: MutableState<String?>,
    private val isPlayingDelegate: MutableState<Boolean>,
    private val playbackAttemptDelegate: MutableIntState
) : Player.Listener
{
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Rebuffering after playback was ready raises the smart quality level (max 3) unless casting
        if (playbackState == Player.STATE_BUFFERING && getPlaybackReady(playbackReadyDelegate)) {
            if (getCastSession(castSessionDelegate)?.isConnected != true) {
                // Each rebuffer raises the level by one, capped at 3, so 0 becomes 1, 2, 3 and
                // then stays at 3.
                val nextLevel = (getSmartQualityLevel(smartQualityLevelDelegate) + 1)
                    .coerceAtMost(3)
                setSmartQualityLevel(smartQualityLevelDelegate, nextLevel)
            }
        }
        // Idle also shows as buffering while a channel is selected, since the player sits idle
        // between an error and a retry.
        setIsBuffering(isBufferingDelegate, getSelectedChannel(selectedChannelDelegate) != null &&
            (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_IDLE))
        if (playbackState == Player.STATE_READY) {
            setPlaybackReady(playbackReadyDelegate, true)
            setIsBuffering(isBufferingDelegate, false)
            setPlaybackError(playbackErrorDelegate, null)
        }
        if (playbackState == Player.STATE_ENDED) {
            setIsBuffering(isBufferingDelegate, false)
        }
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        setIsPlaying(isPlayingDelegate, playing)
    }

    override fun onPlayerError(error: PlaybackException) {
        // While casting, local errors are ignored apart from clearing the spinner.
        if (getCastSession(castSessionDelegate) != null) {
            setIsBuffering(isBufferingDelegate, false)
            return
        }
        // An error after playback was ready, or with no channel, is shown at once without
        // retrying.
        if (getPlaybackReady(playbackReadyDelegate) || getSelectedChannel(selectedChannelDelegate) == null) {
            setIsBuffering(isBufferingDelegate, false)
            setPlaybackError(playbackErrorDelegate, "Unable to play this channel.")
            return
        }
        val attempt = getPlaybackAttempt(playbackAttemptDelegate)
        // A channel that never became ready gets two retries, so the error is shown on the third
        // failure.
        if (attempt < 2) {
            setIsBuffering(isBufferingDelegate, true)
            setPlaybackAttempt(playbackAttemptDelegate, attempt + 1)
        } else {
            setIsBuffering(isBufferingDelegate, false)
            setPlaybackError(playbackErrorDelegate, "Unable to play this channel.")
        }
    }
}
