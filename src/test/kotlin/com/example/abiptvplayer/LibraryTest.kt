/*
 * Tests the movie and web series libraries in a landscape configuration. Both libraries start from
 * lists that startWithDownloads fetched and cached. Each test steps through the filter chips,
 * search, the favourite toggle and opening one item, and reads the results from count labels such
 * as "2 Movies" or "1 of 4". Favourites are checked on screen and in their stores. Recreating the
 * activity on the player and details screens checks that the opened item survives a configuration
 * change.
 */
package com.example.abiptvplayer

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.abiptvplayer.vod.MovieFavouriteStore
import com.example.abiptvplayer.vod.MovieProgressStore
import com.example.abiptvplayer.vod.SeriesFavouriteStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 9 to 12: movies, web series, series details and the VOD player. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class LibraryTest : AppTestSupport() {

    /**
     * Clicks a filter chip, then blocks until its expected count label appears, so later steps see
     * the filtered list.
     */
    private fun filter(title: String, expected: String) {
        compose.onNodeWithText(title).performClick()
        waitForText(expected)
    }

    /**
     * onNode needs a single match, so the search box must be the only text field with a set-text
     * action on these screens.
     */
    private fun search(query: String) = compose.onNode(hasSetTextAction()).performTextReplacement(query)

    @Test
    fun movieFiltersSearchFavouriteAndPlayback() {
        // Saving progress for movie 202 before launch is what puts exactly one title, Quiet River,
        // under CONTINUE WATCHING.
        MovieProgressStore.saveProgress(context, 202, 90_000L)
        startWithDownloads()
        compose.onNodeWithText("MOVIES").performClick()
        waitForText("4 of 4")

        filter("CONTINUE WATCHING", "1 of 4")
        waitForText("Quiet River")
        filter("ACTION", "2 Movies")
        filter("RECENTLY ADDED", "4 Movies")
        filter("ALL", "4 Movies")
        search("convoy")
        waitForText("1 of 4")
        // Clearing the search shows all four movies again, so favourite index 0 is the first
        // movie, id 201.
        search("")

        compose.onAllNodesWithContentDescription("Favourite")[0].performClick()
        filter("FAVOURITES", "1 Movies")
        assertEquals(setOf(201), MovieFavouriteStore.get(context))

        // Opening Harbor Run ends in the playback error message. After recreate, the same title
        // and message must return, and BACK leads back to the library.
        compose.onNodeWithText("Harbor Run").performClick()
        waitForText("Unable to play this video.")
        recreate()
        waitForText("Harbor Run")
        waitForText("Unable to play this video.")
        compose.onNodeWithText("BACK").performClick()
        waitForText("Movies Library")
    }

    @Test
    fun seriesFiltersSearchFavouriteAndDetailsShowTheEpisodesFailure() {
        startWithDownloads()
        compose.onNodeWithText("WEB SERIES").performClick()
        // "2 of 2" means both downloaded series are listed before any filter.
        waitForText("2 of 2")

        filter("Mystery", "1 Series")
        filter("RECENTLY ADDED", "2 Series")
        filter("ALL", "2 Series")
        search("office")
        waitForText("1 of 2")
        search("")

        // With the search cleared, index 0 is the first series, id 301.
        compose.onAllNodesWithContentDescription("Favourite")[0].performClick()
        filter("FAVOURITES", "1 Series")
        assertEquals(setOf(301), SeriesFavouriteStore.get(context))

        // Details open with an Episodes heading. After recreate, the title must still show and the
        // episodes request must end in an error.
        compose.onNodeWithText("Fog Valley").performClick()
        waitForText("Episodes")
        recreate()
        waitForText("Fog Valley")
        // VodHelpers' hidden strings leave the episodes request without its server.
        waitForText("Expected URL scheme", substring = true)
        // Here the system back leaves details, where the movie player used an on-screen BACK.
        pressBack()
        waitForText("Web Series Library")
    }
}
