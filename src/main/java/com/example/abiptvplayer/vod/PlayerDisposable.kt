/*
 * Saves or clears a movie's resume position when a Compose effect is disposed, then detaches the
 * listener and releases the player.
 */
package com.example.abiptvplayer.vod

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposable(
    private val movieId: Int?,
    private val player: ExoPlayer,
    private val context: Context,
    private val listener: VodPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        if (movieId != null) {
            val current = player.currentPosition
            val duration = player.duration
            // Positions up to 30 s are left untouched; within the last 60 s of a known duration
            // progress is cleared instead, e.g. 5,950,000 of 6,000,000 ms clears.
            if (current > 30_000L) {
                if (duration > 0L && current >= duration - 60_000L) MovieProgressStore.clear(context, movieId)
                else MovieProgressStore.saveProgress(context, movieId, current)
            }
        }
        player.removeListener(listener)
        player.release()
    }
}
