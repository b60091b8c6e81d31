/*
 * Tests saved playlists. Rows are written straight through PlaylistManager. The page is then
 * opened from the mobile login's SAVED PLAYLISTS button, or the rows are seen in the TV login's
 * preview. Selecting a row and pressing OPEN PLAYLIST logs in with that account and lands at home,
 * while a failed open shows a message that CLOSE dismisses. Edits and deletes made on the page are
 * read back through PlaylistManager to show they were stored.
 */
package com.example.abiptvplayer

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.abiptvplayer.data.DeviceModeStore
import com.example.abiptvplayer.data.PlaylistManager
import com.example.abiptvplayer.data.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 6: saved playlists, on their page and in the login screens' preview. */
@RunWith(RobolectricTestRunner::class)
class PlaylistsTest : AppTestSupport() {

    /**
     * Each user is saved with account()'s password, the user plus 123, and a name of the form
     * "<user> list" for the tests to click.
     */
    private fun savePlaylists(vararg users: String): PlaylistManager {
        val manager = PlaylistManager(context)
        users.forEach { manager.saveOrUpdateXtream(account(it), customName = "$it list") }
        return manager
    }

    private fun openPlaylists() {
        DeviceModeStore.save(context, DeviceModeStore.MOBILE)
        launch()
        waitForText("SAVED PLAYLISTS")
        // The button can sit below the fold on the mobile login, so it is scrolled to first.
        compose.onNodeWithText("SAVED PLAYLISTS").performScrollTo().performClick()
        waitForText("Saved Playlists")
    }

    @Test
    fun listShowsAccountInfoAndSwitchOpensHomeWithThatAccount() {
        savePlaylists("demo", "trial")
        openPlaylists()
        // The demo row shows status, expiry and connections from the server's account info; the
        // trial row is matched by its ending.
        waitForText("Status: Active   Expires: 01 Jan 2100   Connections: 0/2")
        waitForText("Connections: 1/1   Trial", substring = true)

        // A row click selects it; OPEN PLAYLIST then acts on the selected row.
        compose.onNodeWithText("demo list").performClick()
        compose.onNodeWithText("OPEN PLAYLIST").performClick()
        waitForText("Expiration : ")
        assertEquals(account("demo"), SessionManager.credentials)
    }

    @Test
    fun failedSwitchShowsItsErrorAndCanBeClosed() {
        savePlaylists("lapsed", "demo")
        openPlaylists()
        compose.onNodeWithText("lapsed list").performClick()
        compose.onNodeWithText("OPEN PLAYLIST").performClick()
        waitForText("Your IPTV account expired on", substring = true)
        compose.onNodeWithText("CLOSE").performClick()
        compose.waitForIdle()
        // After CLOSE the message is gone, and the failed open set no session.
        assertEquals(0, compose.onAllNodesWithText("Your IPTV account expired on", substring = true).fetchSemanticsNodes().size)
        assertEquals(null, SessionManager.credentials)

        // The switching flag is clear, so another playlist can be tried.
        compose.onNodeWithText("demo list").performClick()
        compose.onNodeWithText("OPEN PLAYLIST").performClick()
        waitForText("Expiration : ")
    }

    @Test
    fun editAndDeletePersist() {
        val manager = savePlaylists("demo", "trial")
        openPlaylists()
        compose.onNodeWithText("demo list").performClick()
        compose.onNodeWithText("EDIT").performClick()
        // typeInto replaces the whole Name field, so the old name does not stay in front of the
        // new one.
        typeInto("Name", "Living room")
        compose.onNodeWithText("SAVE").performClick()
        waitForText("Living room")
        // The manager created before launch reports the new name, so the edit reached storage.
        assertEquals(setOf("Living room", "trial list"), manager.getAll().map { it.name }.toSet())

        compose.onNodeWithText("trial list").performClick()
        // DELETE takes effect at once in this flow, with no confirmation step.
        compose.onNodeWithText("DELETE").performClick()
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("trial list").fetchSemanticsNodes().size)
        assertEquals(listOf("Living room"), manager.getAll().map { it.name })
    }

    @Test
    fun loginPreviewSwitchesToASavedPlaylist() {
        savePlaylists("trial")
        // In TV mode the login screen previews saved playlists, and clicking one opens it
        // directly, without the page or OPEN PLAYLIST.
        DeviceModeStore.save(context, DeviceModeStore.TV)
        launch()
        waitForText("trial list")
        compose.onNodeWithText("trial list").performClick()
        waitForText("Expiration : ")
        assertEquals(account("trial"), SessionManager.credentials)
    }
}
