/*
 * Tests the Live TV screen in a landscape configuration, using lists cached by startWithDownloads.
 * The tests cover category and list filters, playing a channel, recents and favourites kept in
 * LiveChannelStore, retries on a failing stream, and the casting banner. Playback is confirmed by
 * counting the server's logged requests for /live/demo/demo123/<id>.ts and by the player's Pause
 * and Play controls. The Cast test drives the shared CastContext's session manager on the UI
 * thread and reads the banner text.
 */
package com.example.abiptvplayer

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performClick
import com.example.abiptvplayer.data.LiveStreamItem
import com.example.abiptvplayer.livetv.LiveChannelStore
import com.google.android.gms.cast.framework.CastContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 8: Live TV, on the landscape screen that the app asks for. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class LiveTvTest : AppTestSupport() {

    /**
     * Waiting for World News 24 makes sure the channel list has rendered before any click.
     */
    private fun openLiveTv(extraChannels: List<LiveStreamItem> = emptyList()) {
        startWithDownloads(extraChannels)
        compose.onNodeWithText("LIVE TV").performClick()
        waitForText("World News 24")
    }

    /**
     * Counts exact stream paths built from the demo username and password, so every load of one
     * channel shows up, including retries.
     */
    private fun streamRequests(id: Int) = server.requests.count { it == "/live/demo/demo123/$id.ts" }

    /**
     * True when at least one node has exactly this text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun categoriesFilterAndASelectedChannelPlaysAndIsKeptInRecent() {
        openLiveTv()
        waitForText("SPORTS")
        compose.onNodeWithText("SPORTS").performClick()
        compose.waitForIdle()
        assert(shown("Goal Arena") && !shown("World News 24"))

        compose.onNodeWithText("ALL").performClick()
        compose.waitForIdle()
        // The placeholder's centre gives a point inside the player area to tap later.
        val playerCentre = compose.onNodeWithText("Select a channel to start watching").fetchSemanticsNode().boundsInRoot.center
        compose.onNodeWithText("City Report").performClick()
        // Waits until the player has requested City Report's stream, id 102.
        compose.waitUntil(10_000) { streamRequests(102) > 0 }
        // The stand-in's stream plays: the controls that a tap shows offer Pause, and Pause gives Play.
        compose.waitUntil(10_000) {
            // The tap is repeated on every check, so controls that were shown too early or hidden
            // again still end up offering Pause.
            compose.onRoot().performTouchInput { click(playerCentre) }
            compose.onAllNodesWithContentDescription("Pause").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Pause").performClick()
        compose.onNodeWithContentDescription("Play").assertExists()
        // Exactly one request: starting, showing the controls and pausing did not reload the
        // stream.
        assertEquals(1, streamRequests(102))
        assert(!shown("Unable to play this channel."))
        compose.onNodeWithText("RECENT").performClick()
        compose.waitForIdle()
        assert(shown("City Report") && !shown("World News 24"))
        // The stored history now holds only channel 102.
        assertEquals(listOf(102), LiveChannelStore.getHistory(context))

        // Going home and reopening Live TV checks that RECENT comes from storage, not from the
        // screen that was left.
        pressBack()
        waitForText("Expiration : ")
        compose.onNodeWithText("LIVE TV").performClick()
        waitForText("RECENT")
        compose.onNodeWithText("RECENT").performClick()
        compose.waitForIdle()
        assert(shown("City Report") && !shown("Goal Arena"))
    }

    @Test
    fun favouritesToggleAndPersist() {
        openLiveTv()
        // Index 2 is the third row's button, channel 103, which the FAVOURITES filter then shows
        // as Goal Arena.
        compose.onAllNodesWithContentDescription("Favourite")[2].performClick()
        compose.waitForIdle()
        assertEquals(listOf(103), LiveChannelStore.getFavourites(context))
        compose.onNodeWithText("FAVOURITES").performClick()
        compose.waitForIdle()
        assert(shown("Goal Arena") && !shown("City Report"))
        // In the FAVOURITES filter Goal Arena is the only row, so index 0 unfavourites it and it
        // leaves the list.
        compose.onAllNodesWithContentDescription("Favourite")[0].performClick()
        compose.waitForIdle()
        assertEquals(emptyList<Int>(), LiveChannelStore.getFavourites(context))
        assert(!shown("Goal Arena"))
    }

    @Test
    fun aFailedStartIsRetriedTwiceThenReported() {
        // A channel that the server doesn't hold, so it answers its stream with 404.
        openLiveTv(listOf(LiveStreamItem(streamId = 999, name = "Gone Channel", categoryId = "1")))
        // The message appears only after the player has started the stream three times.
        compose.onNodeWithText("Gone Channel").performClick()
        waitForText("Unable to play this channel.")
        // Three starts; ExoPlayer's own load policy tries each load four times on a 404.
        assertEquals(3 * 4, streamRequests(999))
    }

    @Test
    fun aCastSessionShowsCastingUntilItEnds() {
        openLiveTv()
        // A channel is selected first, so the banner has a name to show.
        compose.onNodeWithText("Goal Arena").performClick()
        val sessions = CastContext.getSharedInstance(context).sessionManager
        // Session calls are made on the UI thread, where the Cast framework expects them.
        compose.runOnUiThread { sessions.startSession("living-room") }
        waitForText("CASTING: Goal Arena")
        // Ending the session with true also stops the receiver; afterwards the banner must be
        // gone.
        compose.runOnUiThread { sessions.endCurrentSession(true) }
        compose.waitForIdle()
        assert(!shown("CASTING: Goal Arena"))
    }
}
