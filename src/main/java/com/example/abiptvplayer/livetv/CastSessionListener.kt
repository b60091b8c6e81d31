/*
 * Mirrors the Cast session lifecycle into a Compose state holder and pauses local playback when
 * casting takes over. A started or resumed session is stored and the ExoPlayer is paused. A failed
 * start, failed resume, end or suspension clears the state to null. The starting, ending and
 * resuming callbacks do nothing.
 */
package com.example.abiptvplayer.livetv

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

class CastSessionListener(
    private val player: ExoPlayer,
    private val castSessionState: MutableState<CastSession?>
) : SessionManagerListener<CastSession>
{
    override fun onSessionStarting(session: CastSession) {
    }

    /**
     * Pausing keeps local video from playing at the same time as the cast session.
     */
    override fun onSessionStarted(session: CastSession, sessionId: String) {
        castSessionState.value = session
        player.pause()
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        castSessionState.value = null
    }

    override fun onSessionEnding(session: CastSession) {
    }

    override fun onSessionEnded(session: CastSession, error: Int) {
        castSessionState.value = null
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
    }

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        castSessionState.value = session
        player.pause()
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        castSessionState.value = null
    }

    /**
     * A suspended session counts as gone, so the state reads null until onSessionResumed stores it
     * again.
     */
    override fun onSessionSuspended(session: CastSession, reason: Int) {
        castSessionState.value = null
    }
}
