package com.example.abiptvplayer.livetv

import android.content.Context
import androidx.core.content.edit

/**
 * Live TV favourites and recently watched channels, kept in order as comma-separated stream ids.
 */
object LiveChannelStore {
    /**
     * Saved lists are found by these names, so renaming the file or a key leaves earlier
     * favourites and history unread.
     */
    private const val PREFS = "ab_live_tv_prefs"
    private const val KEY_FAVOURITES = "live_favourites"
    private const val KEY_HISTORY = "live_history"

    /**
     * Entries that do not parse as an Int are dropped.
     */
    private fun read(context: Context, key: String): List<Int> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(key, "")
            .orEmpty()
            .split(',')
            .mapNotNull { it.trim().toIntOrNull() }

    /**
     * Each write replaces the whole list: [12, 5, 9] is stored as "12,5,9" and read back in that
     * order. The edit is applied asynchronously.
     */
    private fun write(context: Context, key: String, ids: List<Int>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit { putString(key, ids.joinToString(",")) }
    }

    fun getFavourites(context: Context): List<Int> = read(context, KEY_FAVOURITES)

    fun saveFavourites(context: Context, ids: List<Int>) = write(context, KEY_FAVOURITES, ids)

    /**
     * Newest first, as SelectChannelAction keeps it.
     */
    fun getHistory(context: Context): List<Int> = read(context, KEY_HISTORY)

    fun saveHistory(context: Context, ids: List<Int>) = write(context, KEY_HISTORY, ids)
}
