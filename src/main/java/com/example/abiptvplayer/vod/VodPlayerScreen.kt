package com.example.abiptvplayer.vod

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Shows the player controls and bumps their activity key, so their hide timer starts again.
 */
internal fun MutableState<Boolean>.showControls(key: MutableIntState) {
    value = true
    key.intValue = key.intValue + 1
}
