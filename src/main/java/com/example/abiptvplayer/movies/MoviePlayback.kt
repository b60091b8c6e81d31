package com.example.abiptvplayer.movies

import android.content.Context
import com.example.abiptvplayer.data.MovieItem
import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.vod.MovieProgressStore
import com.example.abiptvplayer.vod.buildMovieUrls
import com.example.abiptvplayer.vod.movieStreamId

/**
 * The ids of those movies that have a saved position.
 */
internal fun loadContinueWatchingIds(movies: List<MovieItem>, context: Context): Set<Int> =
    movies.mapNotNull { it.movieStreamId() }
        .filter { MovieProgressStore.getProgress(context, it) > 0L }
        .toSet()

/**
 * The first stream URL that buildMovieUrls gives for the movie.
 */
internal fun XtreamCredentials.buildVodStreamUrl(streamId: Int, extension: String?): String =
    buildMovieUrls(this, streamId, extension).first()
