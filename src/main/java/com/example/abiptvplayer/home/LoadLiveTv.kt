/*
 * Refreshes live TV for the home screen: fetches channels through retryPlaylistRequest, stores
 * them in SessionManager, persists them on the IO dispatcher, and reports progress, errors and the
 * channel count through Compose state.
 */
package com.example.abiptvplayer.home

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.data.XtreamRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadLiveTv(
    liveLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    repository: XtreamRepository,
    credentials: XtreamCredentials,
    context: Context,
    liveCount: MutableIntState,
    liveDownloaded: MutableState<Boolean>,
) {
    liveLoading.value = true
    // Clears any earlier message so a stale error isn't shown during a new attempt.
    errorMessage.value = null

    try {
        val liveChannels = retryPlaylistRequest {
            fetchLiveTv(repository, credentials)
        }
        // Set before saving, since saveLiveTv is given only the context and credentials, not the
        // list.
        SessionManager.liveTv = liveChannels
        withContext(Dispatchers.IO) {
            saveLiveTv(context, credentials)
        }
        liveCount.intValue = liveChannels.size
        // An empty result counts as not downloaded: zero channels leaves the flag false.
        liveDownloaded.value = liveChannels.isNotEmpty()
    } catch (error: Exception) {
        // A failed fetch or save lands here and leaves the count and the downloaded flag at their
        // old values.
        errorMessage.value = error.message ?: "Unable to update Live TV."
    } finally {
        liveLoading.value = false
    }
}
