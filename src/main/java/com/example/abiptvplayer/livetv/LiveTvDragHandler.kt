/*
 * Turns vertical drags on the player surface into brightness or volume changes and updates the
 * controls and indicator state. The touch position at drag start picks the side, and that side
 * holds for the whole drag. Each start, move, end or cancel increments an integer activity key, so
 * anything keyed on that counter sees a new value on every event. Drag distance is divided by the
 * surface height and multiplied by 1.7 before it goes to changeBrightness or changeVolume, so the
 * step does not depend on the size of the screen.
 */
package com.example.abiptvplayer.livetv

import android.app.Activity
import android.media.AudioManager
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class LiveTvDragHandler(
    private val controlsVisibleState: MutableState<Boolean>,
    private val controlsActivityKeyState: MutableIntState,
    private val showBrightnessIndicatorState: MutableState<Boolean>,
    private val showVolumeIndicatorState: MutableState<Boolean>,
    private val brightnessActivityKeyState: MutableIntState,
    private val volumeActivityKeyState: MutableIntState,
    private val activity: Activity,
    private val brightnessLevelState: MutableFloatState,
    private val maxVolume: Int,
    private val audioManager: AudioManager,
    private val volumeLevelState: MutableFloatState
) : PointerInputEventHandler
{
    override suspend fun PointerInputScope.invoke() {
        // Left half of the screen adjusts brightness, right half adjusts volume
        var leftSide = true
        detectVerticalDragGestures(
            onDragStart = { point ->
                leftSide = point.x < size.width / 2f
                controlsVisibleState.value = true
                controlsActivityKeyState.intValue = controlsActivityKeyState.intValue + 1
                if (leftSide) {
                    // One indicator is shown and the other hidden, so the two never appear
                    // together.
                    showBrightnessIndicatorState.value = true
                    showVolumeIndicatorState.value = false
                    brightnessActivityKeyState.intValue = brightnessActivityKeyState.intValue + 1
                } else {
                    showVolumeIndicatorState.value = true
                    showBrightnessIndicatorState.value = false
                    volumeActivityKeyState.intValue = volumeActivityKeyState.intValue + 1
                }
            },
            onDragEnd = {
                if (leftSide) {
                    // End and cancel only increment the key for the side in use and leave the
                    // indicators visible.
                    brightnessActivityKeyState.intValue = brightnessActivityKeyState.intValue + 1
                } else {
                    volumeActivityKeyState.intValue = volumeActivityKeyState.intValue + 1
                }
            },
            onDragCancel = {
                if (leftSide) {
                    brightnessActivityKeyState.intValue = brightnessActivityKeyState.intValue + 1
                } else {
                    volumeActivityKeyState.intValue = volumeActivityKeyState.intValue + 1
                }
            },
            onVerticalDrag = { change, dragAmount ->
                change.consume()
                val delta = -dragAmount / size.height.coerceAtLeast(1)
                if (leftSide) {
                    // With the 1.7 factor, that 0.05 delta is passed as 0.085.
                    changeBrightness(activity, brightnessLevelState, delta * 1.7f)
                    showBrightnessIndicatorState.value = true
                    brightnessActivityKeyState.intValue = brightnessActivityKeyState.intValue + 1
                } else {
                    changeVolume(maxVolume, audioManager, volumeLevelState, delta * 1.7f)
                    showVolumeIndicatorState.value = true
                    volumeActivityKeyState.intValue = volumeActivityKeyState.intValue + 1
                }
            }
        )
    }
}
