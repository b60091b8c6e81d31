/*
 * Runs a playlist switch as a click callback. It blocks overlapping switches, shows progress
 * through the states passed in, and checks the playlist in a coroutine. On success it makes the
 * playlist active, puts its credentials in the session and clears cached content. Only then does
 * it clear the busy flag and hand off to the login callback.
 */
package com.example.abiptvplayer.playlist

import androidx.compose.runtime.MutableState
import com.example.abiptvplayer.data.PlaylistManager
import com.example.abiptvplayer.data.SavedPlaylist
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.data.XtreamCredentials
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PlaylistSwitchLauncher(
    private val playlist: SavedPlaylist,
    private val scope: CoroutineScope,
    private val isSwitchingPlaylistState: MutableState<Boolean>,
    private val switchingPlaylistNameState: MutableState<String>,
    private val switchingErrorState: MutableState<String?>,
    private val manager: PlaylistManager,
    private val onPlaylistLogin: () -> Unit,
    private val activeIdState: MutableState<String>
) : () -> Unit {
    override fun invoke() = switchPlaylist()

    private fun switchPlaylist() {
        // Returns early while a switch is in progress, so repeated taps don't start a second
        // coroutine.
        if (isSwitchingPlaylistState.value) return
        switchingPlaylistNameState.value = playlist.name
        switchingErrorState.value = null
        isSwitchingPlaylistState.value = true

        scope.launch {
            delay(120.milliseconds)
            val result = validatePlaylistForSwitch(playlist)
            if (!result.success) {
                switchingErrorState.value = result.errorMessage ?: "Unable to login to this playlist."
            } else {
                // Uses the server URL returned by validation if there is one, and otherwise the
                // saved one.
                val resolvedServer = result.resolvedServerUrl ?: playlist.serverUrl
                manager.activate(playlist.id)
                activeIdState.value = playlist.id
                SessionManager.credentials = XtreamCredentials(
                    serverUrl = resolvedServer,
                    username = playlist.username,
                    password = playlist.password
                )
                // Empties the cached channel, movie and series lists so nothing from the previous
                // playlist stays in the session.
                SessionManager.liveTv = emptyList()
                SessionManager.movies = emptyList()
                SessionManager.series = emptyList()

                delay(180.milliseconds)
                isSwitchingPlaylistState.value = false
                onPlaylistLogin()
            }
        }
    }
}
