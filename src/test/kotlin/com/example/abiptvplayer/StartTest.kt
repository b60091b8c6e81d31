/*
 * Covers first start and session restore. One test picks the TV device mode on a fresh start, then
 * launches again to see that the picker is skipped. The other stores a live TV list under another
 * account, then starts and checks that home shows, and SessionManager holds, the lists of the
 * account given by account().
 */
package com.example.abiptvplayer

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.abiptvplayer.data.DeviceModeStore
import com.example.abiptvplayer.data.LiveStreamItem
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1 and 2: start, routing and the device mode choice. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestSupport() {

    @Test
    fun firstStartPicksDeviceModeWhichSurvivesRestart() {
        launch()
        waitForText("CHOOSE YOUR DEVICE")
        // SAVE appears only once a card is picked.
        compose.onAllNodesWithText("SAVE").assertCountEquals(0)
        compose.onNodeWithText("ANDROID TV").performClick()
        compose.onNodeWithText("SAVE").performClick()
        waitForText("TV MODE")
        assertEquals(DeviceModeStore.TV, DeviceModeStore.get(context))

        // A second launch with a stored mode must go straight to the TV screen and never show the
        // picker.
        launch()
        waitForText("TV MODE")
        compose.onAllNodesWithText("CHOOSE YOUR DEVICE").assertCountEquals(0)
    }

    @Test
    fun savedSessionRestoresThatAccountsCachedListsAtHome() {
        // Another account's cache stays its own.
        SessionManager.liveTv = listOf(LiveStreamItem(streamId = 1, name = "Other"))
        // This one-item list is saved under account("trial"). The later check for 3 live items
        // fails if the restore picks it up for the default account.
        PersistentSessionStore.saveLiveTv(context, account("trial"))

        startWithDownloads()
        waitForText("3 Items")
        waitForText("4 Items")
        waitForText("2 Items")
        assertEquals(account(), SessionManager.credentials)
        assertEquals(3, SessionManager.liveTv.size)
        assertEquals(2, SessionManager.series.size)
    }
}
