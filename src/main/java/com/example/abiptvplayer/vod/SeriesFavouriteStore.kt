/*
 * Keeps favourite series ids in private shared preferences as a string set, parsing them back to
 * ints on each read.
 */
package com.example.abiptvplayer.vod

import android.content.Context
import androidx.core.content.edit

object SeriesFavouriteStore {
    private const val PREFS = "ab_series_preferences"
    private const val KEY = "series_favourites"

    fun get(context: Context): Set<Int> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getStringSet(KEY, emptySet())
            .orEmpty()
            .mapNotNull { it.toIntOrNull() }
            .toSet()

    fun toggle(context: Context, seriesId: Int): Set<Int> {
        val current = get(context).toMutableSet()
        // add returns false for an id already present, so toggling twice removes it; the returned
        // set is the saved state.
        if (!current.add(seriesId)) current.remove(seriesId)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit { putStringSet(KEY, current.map(Int::toString).toSet()) }
        return current
    }
}
