/*
 * Switches playback to a channel and records it in the watch history. It resets the state that
 * PlayerStateListener reads (attempt counter, quality level, ready flag and error) and turns
 * buffering on until the player reports otherwise.
 */
package com.example.abiptvplayer.livetv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.abiptvplayer.data.LiveStreamItem

class SelectChannelAction(
    private val channel: LiveStreamItem,
    private val selectedChannelState: MutableState<LiveStreamItem?>,
    private val playbackAttemptState: MutableIntState,
    private val smartQualityLevelState: MutableIntState,
    private val playbackReadyState: MutableState<Boolean>,
    private val isBufferingState: MutableState<Boolean>,
    private val playbackErrorState: MutableState<String?>,
    private val historyIds: SnapshotStateList<Int>
) : () -> Unit
{
    override fun invoke()
    {
        selectedChannelState.value = channel
        playbackAttemptState.intValue = 0
        smartQualityLevelState.intValue = 0
        // With the ready flag cleared, early buffering on the new channel does not raise the
        // quality level, and its errors go through the attempt counter.
        playbackReadyState.value = false
        isBufferingState.value = true
        playbackErrorState.value = null
        // Move the channel to the front of the history, keeping at most 50 entries
        channel.streamId?.let { streamId ->
            historyIds.remove(streamId)
            // Removing the id first prevents duplicates: a channel at index 5 moves to index 0 and
            // the size stays the same.
            historyIds.add(0, streamId)
            // Each call adds at most one id, so dropping one entry is enough as long as the list
            // was within the cap before.
            if (historyIds.size > 50)
            {
                historyIds.removeAt(historyIds.lastIndex)
            }
        }
    }
}
