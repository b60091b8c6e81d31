package com.example.abiptvplayer

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.abiptvplayer.data.DeviceModeStore
import com.example.abiptvplayer.data.LiveStreamItem
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.data.XtreamRepository
import com.example.abiptvplayer.vod.loadMovieCategories
import com.example.abiptvplayer.vod.loadSeriesCategories
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import stubs.xtream.XtreamStandIn

/**
 * Starts the Xtream stand-in for each test, launches MainActivity as the host does, and clears
 * the process-wide session between tests.
 */
abstract class AppTestSupport {
    /**
     * createEmptyComposeRule starts no activity itself; it finds the composition of whatever
     * activity launch opens.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var server: XtreamStandIn
    private var scenario: ActivityScenario<MainActivity>? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * The password defaults to the username plus "123", e.g. demo gives demo123 and trial gives
     * trial123, as the tests log in with.
     */
    fun account(username: String = "demo", password: String = "${username}123") =
        XtreamCredentials(server.baseUrl, username, password)

    @Before
    fun startServer() {
        // Each test gets a new server, so its request log starts empty; LoginTest relies on that
        // to prove no request was made.
        server = XtreamStandIn()
        // SessionManager lives for the whole process, so its credentials and lists are emptied
        // here or one test's session would carry into the next.
        clearSession()
    }

    private fun clearSession() {
        SessionManager.credentials = null
        SessionManager.liveTv = emptyList()
        SessionManager.movies = emptyList()
        SessionManager.series = emptyList()
        SessionManager.movieCategories = emptyList()
        SessionManager.seriesCategories = emptyList()
    }

    @After
    fun stopServer() {
        scenario?.close()
        server.close()
    }

    fun launch(): ActivityScenario<MainActivity> {
        // Only one scenario is kept: launching again closes the earlier one, so recreate and
        // pressBack always act on the latest.
        scenario?.close()
        return ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
    }

    /**
     * A start with a saved device mode and session, as after an earlier login; returns at home.
     */
    fun startAtHome(credentials: XtreamCredentials = account(), deviceMode: String = DeviceModeStore.MOBILE) {
        DeviceModeStore.save(context, deviceMode)
        PersistentSessionStore.saveCredentials(context, credentials)
        launch()
        // "Expiration : " is the text the tests take as being at home.
        waitForText("Expiration : ")
    }

    fun typeInto(label: String, text: String) {
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    }

    /** A recreation of the activity, as after a configuration change. */
    fun recreate() {
        // recreate and pressBack need launch or startAtHome to have run first.
        scenario!!.recreate()
        compose.waitForIdle()
    }

    /** The system back, as the device's back button gives it. */
    fun pressBack() {
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /**
     * Downloads the demo account's lists from the stand-in into its cache, as home's DOWNLOAD
     * does, with [extraChannels] after its channels, then starts at home with an empty session,
     * so the lists come from that cache.
     */
    fun startWithDownloads(extraChannels: List<LiveStreamItem> = emptyList()) {
        val demo = account()
        val repository = XtreamRepository()
        runBlocking {
            // The lists go into SessionManager first because the save calls below write from it,
            // as RulesTest's saveLiveTv shows.
            SessionManager.liveTv = repository.updateLiveTv(demo) + extraChannels
            SessionManager.movies = repository.updateMovies(demo)
            SessionManager.movieCategories = loadMovieCategories(demo).getOrThrow()
            SessionManager.series = repository.updateSeries(demo)
            SessionManager.seriesCategories = loadSeriesCategories(demo).getOrThrow()
        }
        PersistentSessionStore.saveLiveTv(context, demo)
        PersistentSessionStore.saveMovies(context, demo)
        PersistentSessionStore.saveSeries(context, demo)
        // The session is emptied after saving, so home can only get its lists from the cache on
        // disk.
        clearSession()
        startAtHome(demo)
    }

    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
        compose.waitUntil(timeoutMillis) {
            // fetchSemanticsNodes returns an empty list instead of failing, so the wait can keep
            // polling while the text is absent.
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
