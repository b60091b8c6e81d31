/*
 * Performs the TV login by validating Xtream credentials built from the entered server, the
 * trimmed username and the raw password. On success it stores them in SessionManager, clears its
 * content and category lists, saves them to the playlist manager and reports success before
 * navigating. On failure it sets the error flag and message instead.
 */
package com.example.abiptvplayer.login

import androidx.compose.runtime.MutableState
import com.example.abiptvplayer.data.PlaylistManager
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.data.XtreamCredentials
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

internal suspend fun tvLoginScreenXtreamLogin(
    cleanServer: String,
    username: MutableState<String>,
    password: MutableState<String>,
    playlistManager: PlaylistManager,
    onLoginSuccess: () -> Unit,
    connecting: MutableState<Boolean>,
    isError: MutableState<Boolean>,
    message: MutableState<String?>
) {
    val credentials = XtreamCredentials(
        serverUrl = cleanServer,
        username = username.value.trim(),
        password = password.value
    )

    validateTvXtreamLogin(credentials).onSuccess {
        SessionManager.credentials = credentials
        SessionManager.liveTv = emptyList()
        SessionManager.movies = emptyList()
        // Category lists are reset along with content, so none from before this login remain in
        // the session.
        SessionManager.movieCategories = emptyList()
        SessionManager.series = emptyList()
        SessionManager.seriesCategories = emptyList()
        playlistManager.saveOrUpdateXtream(credentials)
        connecting.value = false
        isError.value = false
        message.value = "Connected successfully"

        delay(350.milliseconds)
        onLoginSuccess()
    }.onFailure { error ->
        connecting.value = false
        isError.value = true
        // A generic message covers exceptions that carry none.
        message.value = error.message ?: "Unable to login. Please check your details."
    }
}
