package com.example.abiptvplayer.livetv

import androidx.compose.runtime.DisposableEffectResult

/**
 * Dispose result for effects that have nothing to release.
 */
class NoOpDisposableEffect : DisposableEffectResult
{
    override fun dispose() {}
}
