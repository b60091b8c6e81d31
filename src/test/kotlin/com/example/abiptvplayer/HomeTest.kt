/*
 * Tests the home screen in MainActivity under Robolectric. Each test starts from saved
 * credentials. The download test presses each section's DOWNLOAD, reads the item counts, and
 * checks the per-account disk cache through PersistentSessionStore. The logout test checks that
 * both the stored and the in-memory session are cleared. retryPlaylistRequest is also called
 * directly, with blocks that throw, to pin down which failures it repeats.
 */
package com.example.abiptvplayer

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.home.retryPlaylistRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 7: home downloads, caches, opens sections and logs out. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTestSupport() {

    @Test
    fun downloadsFillCountsAndCachePerAccountAndOpenSections() {
        startAtHome()
        // Not downloaded yet: the card does not open Live TV.
        compose.onNodeWithText("LIVE TV").performClick()
        // Lets any navigation started by the click settle, so the zero count below shows the card
        // really stayed on home.
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("Live TV Channels").fetchSemanticsNodes().size)

        // Index 0 works on each pass because a finished section's button reads UPDATE (three of
        // them at the end), so the first DOWNLOAD left is the next section. Waiting for UPDATING
        // to vanish runs the downloads one at a time.
        repeat(3) {
            compose.onAllNodesWithText("DOWNLOAD")[0].performClick()
            compose.waitUntil(15_000) { compose.onAllNodesWithText("UPDATING").fetchSemanticsNodes().isEmpty() }
        }
        // These are the Live TV, movie and series counts for the demo account; the restore check
        // below confirms them in that order.
        waitForText("3 Items")
        waitForText("4 Items")
        waitForText("2 Items")
        assertEquals(3, compose.onAllNodesWithText("UPDATE").fetchSemanticsNodes().size)

        // Only Live TV is emptied in memory, so getting three channels back after restoring proves
        // they come from the disk cache.
        SessionManager.liveTv = emptyList()
        PersistentSessionStore.restoreDownloadedData(context, account())
        assertEquals(listOf(3, 4, 2), listOf(SessionManager.liveTv.size, SessionManager.movies.size, SessionManager.series.size))
        // Another username finds none of demo's cache, so the lists come back empty: the cache is
        // kept per account.
        PersistentSessionStore.restoreDownloadedData(context, account("trial"))
        assertTrue(SessionManager.liveTv.isEmpty() && SessionManager.movies.isEmpty())
        // Demo's lists are restored again so the LIVE TV card now opens, unlike before the
        // downloads.
        PersistentSessionStore.restoreDownloadedData(context, account())

        compose.onNodeWithText("LIVE TV").performClick()
        waitForText("Live TV Channels")
    }

    @Test
    fun logoutClearsTheStoredSessionAndReturnsToLogin() {
        startAtHome()
        compose.onNodeWithContentDescription("Logout").performClick()
        waitForText("XTREAM CODES LOGIN")
        // Both the persisted credentials and the in-memory SessionManager must be empty after
        // logout.
        assertNull(PersistentSessionStore.restoreCredentials(context))
        assertNull(SessionManager.credentials)
    }

    @Test
    fun onlyTruncatedJsonErrorsAreRetried() = runBlocking {
        // With attempts = 2 and a message like a cut-off JSON body, both attempts run and the last
        // exception comes out with its message unchanged.
        var calls = 0
        val truncated = runCatching {
            retryPlaylistRequest(attempts = 2) { calls++; throw Exception("End of input at line 1 column 5") }
        }
        assertEquals(2, calls)
        assertEquals("End of input at line 1 column 5", truncated.exceptionOrNull()?.message)

        calls = 0
        // A failure with any other message is not retried: the block runs once and the exception
        // escapes.
        val other = runCatching { retryPlaylistRequest(attempts = 2) { calls++; throw Exception("HTTP 500") } }
        assertEquals(1, calls)
        assertTrue(other.isFailure)
        // With the default attempts, a block that succeeds simply returns its value.
        assertEquals("ok", retryPlaylistRequest { "ok" })
    }
}
