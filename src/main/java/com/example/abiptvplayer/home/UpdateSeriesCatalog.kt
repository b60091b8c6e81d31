/*
 * Refreshes the web series catalog, reporting progress through Compose state owned by the caller.
 * Categories and series are fetched, placed in SessionManager, saved on the IO dispatcher, then
 * counted; an error leaves the count and flag unchanged.
 */
package com.example.abiptvplayer.home

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.data.XtreamRepository
import com.example.abiptvplayer.vod.loadSeriesCategories
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateSeriesCatalog(
    seriesLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    repository: XtreamRepository,
    credentials: XtreamCredentials,
    context: Context,
    seriesCount: MutableIntState,
    seriesDownloaded: MutableState<Boolean>
) {
    seriesLoading.value = true
    errorMessage.value = null
    try {
        // getOrThrow turns a failed Result into an exception, so retryPlaylistRequest and the
        // catch below can see the failure.
        val categories = retryPlaylistRequest(5) { loadSeriesCategories(credentials).getOrThrow() }
        // Unlike categories, this call is not wrapped in retryPlaylistRequest, so a single
        // exception ends the update.
        val series = repository.updateSeries(credentials)
        SessionManager.seriesCategories = categories
        SessionManager.series = series
        // If saving throws, SessionManager already holds the new lists while the count keeps its
        // old value.
        withContext(Dispatchers.IO) {
            PersistentSessionStore.saveSeries(context, credentials)
        }
        seriesCount.intValue = series.size
        seriesDownloaded.value = series.isNotEmpty()
    } catch (error: Exception) {
        errorMessage.value = error.message ?: "Unable to update Web Series."
    } finally {
        seriesLoading.value = false
    }
}
