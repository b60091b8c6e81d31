/*
 * Runs the app's whole screen flow inside one activity: a saveable page string picks which
 * composable is shown, and each screen's callbacks move the flow by assigning a new page. The
 * splash page waits two seconds. It then routes to the device-mode choice, to a phone or TV login,
 * or straight to home after restoring stored credentials into SessionManager and reloading
 * downloaded data on the IO dispatcher. Login, M3U and playlist callbacks persist whatever
 * SessionManager.credentials holds before going home, and logging out from home clears both stored
 * credentials and in-memory lists. A keyed effect sets the orientation for each page and device
 * mode, and the system bars are hidden repeatedly on creation, resume, configuration change and
 * focus gain.
 */
package com.example.abiptvplayer

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import com.example.abiptvplayer.data.AppLanguageStore
import com.example.abiptvplayer.data.DeviceModeStore
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.device.DeviceModeScreen
import com.example.abiptvplayer.home.HomeScreen
import com.example.abiptvplayer.livetv.LiveTvScreen
import com.example.abiptvplayer.login.LoginScreen
import com.example.abiptvplayer.login.TvLoginScreen
import com.example.abiptvplayer.movies.MoviesScreen
import com.example.abiptvplayer.playlist.PlaylistScreen
import com.example.abiptvplayer.series.SeriesDetailsScreen
import com.example.abiptvplayer.series.SeriesScreen
import com.example.abiptvplayer.settings.SettingsScreen
import com.example.abiptvplayer.ui.m3u.M3ULoginScreen
import com.example.abiptvplayer.ui.splash.LandscapeSplashScreen
import com.example.abiptvplayer.ui.splash.SplashScreen
import com.example.abiptvplayer.vod.VodPlayerScreen
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so the saved language is in place before the activity's
        // own creation and before any content set below.
        AppLanguageStore.applySaved(this)
        super.onCreate(savedInstanceState)

        // Drawing edge to edge lets content extend under the system bars, which forceImmersiveMode
        // then hides.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        forceImmersiveMode()

        setContent {
            // The page and the series and VOD selections below survive recreation through
            // rememberSaveable.
            var page by rememberSaveable { mutableStateOf("splash") }
            // A null mode means no choice has been stored yet. The splash routing then sends the
            // user to device_mode, and the orientation effect leaves orientation unspecified.
            var deviceMode by rememberSaveable { mutableStateOf(DeviceModeStore.get(this)) }
            // Kept with remember rather than rememberSaveable, so after recreation it is read from
            // storage again. Null means no saved login, which sends the splash to a login page.
            val startupCredentials = remember { PersistentSessionStore.restoreCredentials(this) }
            // Example: no saved credentials and phone mode give the portrait SplashScreen, while
            // saved credentials or tv mode give the landscape one, matching the orientation rule
            // for the splash page.
            val shouldUseLandscapeSplash = startupCredentials != null || deviceMode == "tv"

            // -1 marks that no series is chosen. It is replaced only when SeriesScreen reports a
            // click, just before series_details is shown.
            var selectedSeriesId by rememberSaveable { mutableIntStateOf(-1) }
            var selectedSeriesName by rememberSaveable { mutableStateOf("") }

            // The movie id stays null for series episodes, which pass only a title and URLs.
            // vodBackPage records which page the player's back action returns to.
            var vodMovieId by rememberSaveable { mutableStateOf<Int?>(null) }
            var vodTitle by rememberSaveable { mutableStateOf("") }
            var vodUrls by rememberSaveable { mutableStateOf<List<String>>(emptyList()) }
            var vodBackPage by rememberSaveable { mutableStateOf("movies") }

            // Re-runs whenever the page, device mode or startup credentials change. The cases are
            // checked in order, so device_mode and an undecided splash stay unspecified before the
            // tv rule forces landscape. Example: page login with mode phone falls through every
            // case to portrait, while the same page in tv mode is landscape.
            LaunchedEffect(page, deviceMode, startupCredentials) {
                requestedOrientation = when {
                    page == "device_mode" -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

                    page == "splash" && deviceMode == null ->
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

                    page == "splash" &&
                        (startupCredentials != null || deviceMode == "tv") ->
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                    deviceMode == "tv" ->
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                    page in listOf(
                        "home",
                        "livetv",
                        "movies",
                        "series",
                        "series_details",
                        "vod",
                        "settings",
                        "playlists_home"
                    ) ->
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                    else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }

                // Hides the bars now, again after 120 ms and again after a further 350 ms, so hide
                // calls also land after the requested orientation takes effect. A page change
                // cancels and restarts this sequence.
                hideSystemBars()
                delay(120.milliseconds)
                hideSystemBars()
                delay(350.milliseconds)
                hideSystemBars()
            }

            // Only the splash page schedules routing. Because the effect is keyed on page, leaving
            // splash early cancels the pending two-second delay.
            LaunchedEffect(page) {
                if (page != "splash") return@LaunchedEffect

                delay(2.seconds)

                // Cases are tried in order: a missing device mode wins over saved credentials, so
                // a stored login is not used until a mode has been chosen.
                when {
                    deviceMode == null -> {
                        page = "device_mode"
                    }

                    startupCredentials == null -> {
                        page = if (deviceMode == "tv") "tv_login" else "login"
                    }

                    else -> {
                        // The restored credentials are published to SessionManager before the
                        // download restore runs and before home is shown.
                        SessionManager.credentials = startupCredentials

                        // The restore runs off the main thread, and the page changes to home only
                        // after it returns, so the splash stays visible meanwhile.
                        withContext(Dispatchers.IO) {
                            PersistentSessionStore.restoreDownloadedData(
                                context = this@MainActivity,
                                credentials = startupCredentials
                            )
                        }

                        page = "home"
                    }
                }
            }

            when (page) {
                "splash" -> {
                    if (shouldUseLandscapeSplash) {
                        LandscapeSplashScreen()
                    } else {
                        SplashScreen()
                    }
                }

                "device_mode" -> {
                    // The chosen mode is stored before the state update, then the flow moves to
                    // the login page that matches that mode.
                    DeviceModeScreen { selectedMode ->
                        DeviceModeStore.save(this, selectedMode)
                        deviceMode = selectedMode
                        page = if (selectedMode == "tv") "tv_login" else "login"
                    }
                }

                "login" -> {
                    // On success, whatever SessionManager.credentials holds is persisted so the
                    // next launch's splash can skip login. If it is null, nothing is saved, yet
                    // home is still shown.
                    LoginScreen(
                        onLoginSuccess = {
                            SessionManager.credentials?.let {
                                PersistentSessionStore.saveCredentials(this, it)
                            }
                            page = "home"
                        },
                        onM3UClick = { page = "m3u" },
                        onPlaylistsClick = { page = "playlists" }
                    )
                }

                "tv_login" -> {
                    // Follows the same flow as the phone login and differs only in the composable
                    // shown.
                    TvLoginScreen(
                        onLoginSuccess = {
                            SessionManager.credentials?.let {
                                PersistentSessionStore.saveCredentials(this, it)
                            }
                            page = "home"
                        },
                        onM3UClick = { page = "m3u" },
                        onPlaylistsClick = { page = "playlists" }
                    )
                }

                "m3u" -> {
                    // Adding a playlist persists the credentials the same way. The back link
                    // returns to the login page that matches the device mode.
                    M3ULoginScreen(
                        onPlaylistAdded = {
                            SessionManager.credentials?.let {
                                PersistentSessionStore.saveCredentials(this, it)
                            }
                            page = "home"
                        },
                        onXtreamLoginClick = {
                            page = if (deviceMode == "tv") "tv_login" else "login"
                        }
                    )
                }

                "home" -> {
                    // Logging out clears the stored credentials first, then the in-memory session
                    // and its three lists, so neither a relaunch nor the current session keeps the
                    // old data.
                    HomeScreen(
                        onBackToLogin = {
                            PersistentSessionStore.clearCredentials(this)
                            SessionManager.credentials = null
                            SessionManager.liveTv = emptyList()
                            SessionManager.movies = emptyList()
                            SessionManager.series = emptyList()

                            page = if (deviceMode == "tv") "tv_login" else "login"
                        },
                        onSettingsClick = { page = "settings" },
                        onLiveTvClick = { page = "livetv" },
                        onMoviesClick = { page = "movies" },
                        onSeriesClick = { page = "series" }
                    )
                }

                "livetv" -> {
                    LiveTvScreen(
                        onBack = { page = "home" }
                    )
                }

                "movies" -> {
                    // A movie records its id, title and URLs and sets movies as the player's back
                    // page before switching to vod.
                    MoviesScreen(
                        onBack = { page = "home" },
                        onPlayMovie = { movieId, title, urls ->
                            vodMovieId = movieId
                            vodTitle = title
                            vodUrls = urls
                            vodBackPage = "movies"
                            page = "vod"
                        }
                    )
                }

                "series" -> {
                    SeriesScreen(
                        onBack = { page = "home" },
                        onSeriesClick = { seriesId, seriesName ->
                            selectedSeriesId = seriesId
                            selectedSeriesName = seriesName
                            page = "series_details"
                        }
                    )
                }

                "series_details" -> {
                    // Reads the saved series id and name. Back goes to the series list, and
                    // episodes start the player with a null id and series_details as the back
                    // page.
                    SeriesDetailsScreen(
                        seriesId = selectedSeriesId,
                        seriesName = selectedSeriesName,
                        onBack = { page = "series" },
                        onPlayEpisode = { title, urls ->
                            vodMovieId = null
                            vodTitle = title
                            vodUrls = urls
                            vodBackPage = "series_details"
                            page = "vod"
                        }
                    )
                }

                "vod" -> {
                    // Back returns to whichever page opened the player, as recorded in
                    // vodBackPage.
                    VodPlayerScreen(
                        streamId = vodMovieId,
                        title = vodTitle,
                        urls = vodUrls,
                        onBack = { page = vodBackPage }
                    )
                }

                "settings" -> {
                    // Changing the device mode here updates the stored and in-memory mode without
                    // leaving settings. The orientation effect re-runs because it is keyed on
                    // deviceMode.
                    SettingsScreen(
                        currentDeviceMode = deviceMode,
                        onBack = { page = "home" },
                        onPlaylistClick = { page = "playlists_home" },
                        onDeviceModeSelected = { selectedMode ->
                            DeviceModeStore.save(this, selectedMode)
                            deviceMode = selectedMode
                        },
                        onLanguageSelected = { languageCode ->
                            AppLanguageStore.select(this, languageCode)
                        }
                    )
                }

                "playlists_home" -> {
                    // Opened from settings, so back returns there. Opening a playlist persists the
                    // credentials and goes home.
                    PlaylistScreen(
                        onBack = { page = "settings" },
                        onOpenPlaylist = {
                            SessionManager.credentials?.let {
                                PersistentSessionStore.saveCredentials(this, it)
                            }
                            page = "home"
                        }
                    )
                }

                "playlists" -> {
                    // The same screen reached from login, so back returns to the login page for
                    // the current mode.
                    PlaylistScreen(
                        onBack = {
                            page = if (deviceMode == "tv") "tv_login" else "login"
                        },
                        onOpenPlaylist = {
                            SessionManager.credentials?.let {
                                PersistentSessionStore.saveCredentials(this, it)
                            }
                            page = "home"
                        }
                    )
                }

                else -> {
                    // Any unknown page string falls back to the login page for the current mode.
                    // The assignment happens during composition and triggers a new composition
                    // with that page.
                    page = if (deviceMode == "tv") "tv_login" else "login"
                }
            }
        }
    }

    /**
     * Uses two hide paths: the compat controller always, then on API 30 and up the platform insets
     * controller as well, or on older versions the deprecated visibility flags. In every case a
     * swipe shows the bars only transiently.
     */
    fun hideSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val controller = WindowCompat.getInsetsController(window, window.decorView)

        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                hide(WindowInsets.Type.systemBars())
                systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            hideLegacySystemBars()
        }
    }

    @Suppress("DEPRECATION")
    private fun hideLegacySystemBars() {
        // The sticky immersive flags hide both the navigation and status bars while keeping the
        // layout stable and full-screen.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    /**
     * Hides the bars at once and again after 120, 500 and 1000 ms on the decor view's message
     * queue. Each call from the lifecycle hooks below queues its own three retries.
     */
    private fun forceImmersiveMode() {
        hideSystemBars()
        window.decorView.postDelayed({ hideSystemBars() }, 120)
        window.decorView.postDelayed({ hideSystemBars() }, 500)
        window.decorView.postDelayed({ hideSystemBars() }, 1000)
    }

    /**
     * Resume, post-resume, configuration change and focus gain each re-run the immersive sequence,
     * so a resume triggers it twice.
     */
    override fun onResume() {
        super.onResume()
        forceImmersiveMode()
    }

    override fun onPostResume() {
        super.onPostResume()
        forceImmersiveMode()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        forceImmersiveMode()
    }

    @Suppress("DEPRECATION")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs only on gaining focus; losing focus leaves the bars as they are.
        if (hasFocus) forceImmersiveMode()
    }
}
