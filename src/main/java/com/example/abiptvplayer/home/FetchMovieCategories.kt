/*
 * Unwraps the Result from loadMovieCategories with getOrThrow, so a failure surfaces as a thrown
 * exception that callers can catch.
 */
package com.example.abiptvplayer.home

import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.vod.VodCategory
import com.example.abiptvplayer.vod.loadMovieCategories

suspend fun fetchMovieCategories(credentials: XtreamCredentials): List<VodCategory> {
    return loadMovieCategories(credentials).getOrThrow()
}
