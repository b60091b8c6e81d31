/*
 * Checks an M3U link and reports the outcome through three Compose state holders. On success the
 * returned credentials go into the shared SessionManager, its live TV, movie and series lists are
 * emptied, and a save is attempted before onPlaylistAdded runs. On failure only the state holders
 * change.
 */
package com.example.abiptvplayer.ui.m3u

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.abiptvplayer.data.PlaylistManager
import com.example.abiptvplayer.data.SessionManager
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

suspend fun connectM3UPlaylist(
    cleanLink: String,
    context: Context,
    onPlaylistAdded: () -> Unit,
    connecting: MutableState<Boolean>,
    isError: MutableState<Boolean>,
    message: MutableState<String?>
) {
    validateM3UPlaylist(cleanLink)
        .onSuccess { credentials ->
            if (credentials == null) {
                connecting.value = false
                isError.value = true
                message.value = "Unable to read login information from this M3U link."
                // A bare return inside this lambda exits connectM3UPlaylist itself, so the session
                // is left unchanged and onPlaylistAdded is not called.
                return
            }

            SessionManager.credentials = credentials
            // The lists are emptied so they hold nothing loaded under earlier credentials.
            SessionManager.liveTv = emptyList()
            SessionManager.movies = emptyList()
            SessionManager.series = emptyList()

            // A failed save does not block the session
            try {
                PlaylistManager(context).saveOrUpdateXtream(credentials)
            } catch (e: Exception) {
            }

            connecting.value = false
            isError.value = false
            message.value = "Connected successfully"

            // This suspends for 400 ms so the success message is visible before onPlaylistAdded
            // runs.
            delay(400.milliseconds)
            onPlaylistAdded()
        }
        .onFailure { throwable ->
            connecting.value = false
            isError.value = true
            // If the throwable has no message, this generic text is shown instead.
            message.value = throwable.message ?: "Unable to connect to this playlist."
        }
}
