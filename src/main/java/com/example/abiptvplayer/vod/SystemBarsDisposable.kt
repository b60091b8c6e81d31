/*
 * Shows the system bars again when a Compose effect is disposed, and does nothing when the window
 * is null.
 */
package com.example.abiptvplayer.vod

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class SystemBarsDisposable(
    private val window: Window?
) : DisposableEffectResult {
    override fun dispose() {
        if (window != null) {
            WindowCompat.getInsetsController(window, window.decorView)
                .show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
