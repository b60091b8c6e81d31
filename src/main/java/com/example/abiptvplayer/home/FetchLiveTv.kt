/*
 * Returns the live channel list from the repository's updateLiveTv unchanged, so any exception it
 * throws reaches the caller.
 */
package com.example.abiptvplayer.home

import com.example.abiptvplayer.data.LiveStreamItem
import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.data.XtreamRepository

suspend fun fetchLiveTv(repository: XtreamRepository, credentials: XtreamCredentials): List<LiveStreamItem> {
    return repository.updateLiveTv(credentials)
}
