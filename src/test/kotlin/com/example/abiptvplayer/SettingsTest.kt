/*
 * Drives the settings screen from home: it picks the TV device mode, then German, and after each
 * pick checks that the store reads the same value back from the context. It then goes back to the
 * settings screen, now titled in German, and opens the playlists entry.
 */
package com.example.abiptvplayer

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.abiptvplayer.data.AppLanguageStore
import com.example.abiptvplayer.data.DeviceModeStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 13: settings change the device mode and the language, and open the playlists. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTestSupport() {

    @Test
    fun deviceModeAndLanguagePersistAndPlaylistsOpen() {
        startAtHome()
        compose.onNodeWithContentDescription("Settings").performClick()
        waitForText("APP SETTINGS")

        compose.onNodeWithText("DEVICE MODE").performClick()
        compose.onNodeWithText("ANDROID TV").performClick()
        // Waiting for the settings title again means the mode picker has closed before the stored
        // mode is read.
        waitForText("APP SETTINGS")
        assertEquals(DeviceModeStore.TV, DeviceModeStore.get(context))

        compose.onNodeWithText("LANGUAGE").performClick()
        compose.onNodeWithText("Deutsch").performClick()
        // The labels change at once.
        waitForText("SPRACHE AUSWÄHLEN")
        assertEquals(AppLanguageStore.GERMAN, AppLanguageStore.get(context))

        pressBack()
        waitForText("APP-EINSTELLUNGEN")
        compose.onNodeWithText("PLAYLISTEN").performClick()
        waitForText("Saved Playlists")
    }
}
