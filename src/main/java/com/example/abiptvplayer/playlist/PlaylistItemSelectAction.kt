/*
 * Builds a click callback that stores the tapped saved playlist and then opens its actions, by
 * writing two Compose states the caller owns.
 */
package com.example.abiptvplayer.playlist

import androidx.compose.runtime.MutableState
import com.example.abiptvplayer.data.SavedPlaylist

internal class PlaylistItemSelectAction(
    private val playlist: SavedPlaylist,
    private val selectedPlaylistState: MutableState<SavedPlaylist?>,
    private val showActionsState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = selectAndShowActions()

    private fun selectAndShowActions() {
        selectedPlaylistState.value = playlist
        showActionsState.value = true
    }
}
