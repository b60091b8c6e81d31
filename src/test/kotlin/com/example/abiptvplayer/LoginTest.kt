/*
 * Tests the login screens picked by the saved device mode: field checks on the mobile form,
 * success and account errors on the TV form, and the M3U link form. Each test saves a mode,
 * launches MainActivity and waits for that screen's title. A success means reaching home (the
 * "Expiration : " label), SessionManager and PersistentSessionStore holding the account, and
 * PlaylistManager holding one saved playlist. A failure means the expected message is shown and
 * nothing is saved.
 */
package com.example.abiptvplayer

import android.app.Application
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.abiptvplayer.data.DeviceModeStore
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.PlaylistManager
import com.example.abiptvplayer.data.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 3 to 5: the mobile, TV and M3U logins. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTestSupport() {

    private fun openLogin(mode: String, title: String) {
        DeviceModeStore.save(context, mode)
        launch()
        waitForText(title)
    }

    /**
     * Scrolls first because the mobile form can place its buttons off screen, where a click would
     * fail.
     */
    private fun clickScrolled(text: String) {
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /** As on a device with no app that opens web links, where starting one throws. */
    private fun withoutBrowser() = shadowOf(context as Application).checkActivities(true)

    @Test
    fun mobileLoginChecksFieldsAndEndsInTheServerUrlMessage() {
        openLogin(DeviceModeStore.MOBILE, "Login to your IPTV account")
        // With activity checks on, the register button's attempt to open a link throws. The steps
        // that follow then show the form still works.
        withoutBrowser()
        clickScrolled("REGISTER / GET TRIAL ON WHATSAPP")
        // Each LOGIN press reports the first empty field, in the order server URL, username,
        // password.
        clickScrolled("LOGIN")
        waitForText("Please enter Server URL.")
        typeInto("Server URL", server.baseUrl)
        clickScrolled("LOGIN")
        waitForText("Please enter Username.")
        typeInto("Username", "demo")
        clickScrolled("LOGIN")
        waitForText("Please enter Password.")
        typeInto("Password", "demo123")
        clickScrolled("LOGIN")
        // With every field filled, the mobile form still reports this base URL as invalid. The
        // empty request log shows it stopped before contacting the server.
        waitForText("Please enter a valid Server URL.")
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun tvLoginOpensHomeWithTheSessionAndSavedPlaylist() {
        openLogin(DeviceModeStore.TV, "TV MODE")
        typeInto("Server URL", server.baseUrl)
        typeInto("Username", "demo")
        typeInto("Password", "demo123")
        compose.onNodeWithText("LOGIN").performClick()
        waitForText("Expiration : ")
        // The session equals account(): this server's URL with demo and demo123.
        assertEquals(account(), SessionManager.credentials)
        assertEquals(account(), PersistentSessionStore.restoreCredentials(context))
        // single() also checks that exactly one playlist was saved.
        val saved = PlaylistManager(context).getAll().single()
        assertEquals(listOf("demo", server.baseUrl), listOf(saved.username, saved.serverUrl))
    }

    @Test
    fun tvLoginShowsTheServersAccountMessages() {
        openLogin(DeviceModeStore.TV, "TV MODE")
        withoutBrowser()
        // The support button is pressed with no browser present; the login that follows must still
        // work.
        compose.onNodeWithText("SUPPORT: 03000000000").performClick()
        typeInto("Server URL", server.baseUrl)
        typeInto("Username", "demo")
        typeInto("Password", "wrong")
        compose.onNodeWithText("LOGIN").performClick()
        waitForText("Username or password is incorrect.")

        // Each user's password follows account()'s pattern, user plus 123. The expired message is
        // followed by more text, so every message is matched as a substring.
        for ((user, message) in listOf("lapsed" to "Your IPTV account expired on", "blocked" to "Your IPTV account is disabled.")) {
            typeInto("Username", user)
            typeInto("Password", "${user}123")
            compose.onNodeWithText("LOGIN").performClick()
            waitForText(message, substring = true)
        }
        // None of the failed logins saved a playlist or set the session.
        assertTrue(PlaylistManager(context).getAll().isEmpty())
        assertEquals(null, SessionManager.credentials)
    }

    @Test
    fun m3uLinkLogsInAndBadLinksGiveTheirMessages() {
        openLogin(DeviceModeStore.MOBILE, "Login to your IPTV account")
        // START WITH M3U switches the form to a single playlist link field.
        clickScrolled("START WITH M3U")
        waitForText("M3U Playlist URL")

        // A link with no username and password in its query gives the invalid-link message.
        typeInto("M3U Playlist URL", "${server.baseUrl}/playlist.m3u")
        clickScrolled("LOGIN")
        waitForText("does not contain valid Xtream login information", substring = true)

        // A get.php link carries the credentials in its query; wrong ones give the same message as
        // the Xtream form.
        typeInto("M3U Playlist URL", "${server.baseUrl}/get.php?username=demo&password=nope&type=m3u_plus&output=ts")
        clickScrolled("LOGIN")
        waitForText("Username or password is incorrect.")

        typeInto("M3U Playlist URL", "${server.baseUrl}/get.php?username=demo&password=demo123&type=m3u_plus&output=ts")
        clickScrolled("LOGIN")
        waitForText("Expiration : ")
        // The server, username and password taken from the link become the session and the saved
        // playlist.
        assertEquals(account(), SessionManager.credentials)
        assertEquals("demo", PlaylistManager(context).getAll().single().username)
    }
}
