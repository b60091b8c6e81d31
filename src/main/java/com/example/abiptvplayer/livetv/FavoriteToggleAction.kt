/*
 * Toggles a channel's stream id in the favorites list each time it is invoked: it adds the id if
 * absent and removes it if present.
 */
package com.example.abiptvplayer.livetv

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.abiptvplayer.data.LiveStreamItem

class FavoriteToggleAction(
    private val channel: LiveStreamItem,
    private val favoriteIds: SnapshotStateList<Int>
) : () -> Unit
{
    override fun invoke()
    {
        // A channel with a null stream id is ignored.
        channel.streamId?.let { streamId ->
            if (streamId in favoriteIds)
            {
                favoriteIds.remove(streamId)
            }
            else
            {
                favoriteIds.add(streamId)
            }
        }
    }
}
