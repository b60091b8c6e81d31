/*
 * Stores one playback position per movie in SharedPreferences under the key progress_<movieId>, so
 * each id has its own entry.
 */
package com.example.abiptvplayer.vod

import android.content.Context
import androidx.core.content.edit

object MovieProgressStore {
    private const val PREFS = "ab_movie_progress"

    /**
     * A movie with no saved position returns 0L, the same as one saved at the start; clear removes
     * the key, so the movie reads 0L again.
     */
    fun getProgress(context: Context, movieId: Int): Long =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getLong("progress_$movieId", 0L)

    fun saveProgress(context: Context, movieId: Int, positionMs: Long) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
            putLong("progress_$movieId", positionMs)
        }
    }

    fun clear(context: Context, movieId: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
            remove("progress_$movieId")
        }
    }
}
