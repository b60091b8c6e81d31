/*
 * Validates Xtream credentials built from the entered server, the trimmed username and the
 * untrimmed password. On success it stores them in SessionManager, empties its cached content
 * lists, saves them through the playlist manager and reports success; on failure it reports the
 * error through the same state holders.
 */
package com.example.abiptvplayer.login

import androidx.compose.runtime.MutableState
import com.example.abiptvplayer.data.PlaylistManager
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.data.XtreamCredentials
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

internal suspend fun loginScreenXtreamLogin(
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

    validateXtreamLogin(credentials).onSuccess {
        SessionManager.credentials = credentials
        // Clearing these lists leaves no content from before this login in the session.
        SessionManager.liveTv = emptyList()
        SessionManager.movies = emptyList()
        SessionManager.series = emptyList()
        playlistManager.saveOrUpdateXtream(credentials)
        connecting.value = false
        isError.value = false
        message.value = "Connected successfully"

        // onSuccess is inline, so this delay suspends the caller and keeps the success message up
        // briefly before onLoginSuccess runs.
        delay(350.milliseconds)
        onLoginSuccess()
    }.onFailure { error ->
        connecting.value = false
        isError.value = true
        message.value = error.message ?: "Unable to login. Please check your details."
    }
}
