/*
 * Refreshes the movie catalog and reports progress through Compose state objects passed in by the
 * caller. Categories and movies are fetched, placed in SessionManager, saved on the IO dispatcher,
 * and only then counted.
 */
package com.example.abiptvplayer.home

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.data.XtreamRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateMovieCatalog(
    movieLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    credentials: XtreamCredentials,
    repository: XtreamRepository,
    context: Context,
    movieCount: MutableIntState,
    movieDownloaded: MutableState<Boolean>
) {
    movieLoading.value = true
    errorMessage.value = null
    try {
        // If either fetch still throws after retrying, the catch below takes over and
        // SessionManager keeps its earlier lists.
        val categories = retryPlaylistRequest(5) { fetchMovieCategories(credentials) }
        val movies = retryPlaylistRequest(5) { fetchMovies(repository, credentials) }
        SessionManager.movieCategories = categories
        SessionManager.movies = movies
        withContext(Dispatchers.IO) {
            PersistentSessionStore.saveMovies(context, credentials)
        }
        movieCount.intValue = movies.size
        // An empty but successful download still leaves this flag false.
        movieDownloaded.value = movies.isNotEmpty()
    } catch (error: Exception) {
        errorMessage.value = error.message ?: "Unable to update Movies."
    } finally {
        // Cleared on success and failure alike, so loading is never left set.
        movieLoading.value = false
    }
}
