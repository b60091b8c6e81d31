package com.example.abiptvplayer.livetv

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: PlayerStateListener
) : DisposableEffectResult
{
    override fun dispose() {
        // Detaching stops the listener writing state after the composable has left.
        player.removeListener(listener)
    }
}
