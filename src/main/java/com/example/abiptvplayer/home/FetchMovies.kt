/*
 * Returns the movie list from the repository's updateMovies unchanged, so any exception it throws
 * reaches the caller.
 */
package com.example.abiptvplayer.home

import com.example.abiptvplayer.data.MovieItem
import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.data.XtreamRepository

suspend fun fetchMovies(repository: XtreamRepository, credentials: XtreamCredentials): List<MovieItem> {
    return repository.updateMovies(credentials)
}
