/*
 * Keeps favourite movie ids in SharedPreferences as a set of strings, converting them to and from
 * Int on each read and write.
 */
package com.example.abiptvplayer.vod

import android.content.Context
import androidx.core.content.edit

object MovieFavouriteStore {
    private const val PREFS = "ab_movie_prefs"
    private const val KEY   = "movie_favourites"   // Set<String> of stream_ids

    fun get(context: Context): Set<Int> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Stored entries that do not parse as Int are dropped without error.
        return (prefs.getStringSet(KEY, emptySet()) ?: emptySet())
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    /**
     * Flips whether movieId is in the set, writes the whole set back and returns it; toggling 5 on
     * {5, 7} stores {"7"}.
     */
    fun toggle(context: Context, movieId: Int): Set<Int> {
        val current = get(context).toMutableSet()
        if (movieId in current) current.remove(movieId) else current.add(movieId)
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.edit { putStringSet(KEY, current.map { it.toString() }.toSet()) }
        return current
    }
}
