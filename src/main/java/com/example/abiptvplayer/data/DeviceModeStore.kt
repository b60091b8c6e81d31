/*
 * Stores whether the app runs in mobile or TV mode in shared preferences, accepting only "mobile"
 * and "tv" on both read and write. clear removes the choice, so get returns null again until a
 * mode is saved.
 */
package com.example.abiptvplayer.data

import android.content.Context

object DeviceModeStore {

    const val MOBILE = "mobile"
    const val TV = "tv"

    private const val PREFS =
        "ab_device_mode_preferences"

    private const val KEY_DEVICE_MODE =
        "selected_device_mode"

    fun get(
        context: Context
    ): String? {
        val value = context.applicationContext
            .getSharedPreferences(
                PREFS,
                Context.MODE_PRIVATE
            )
            .getString(
                KEY_DEVICE_MODE,
                null
            )

        // Any other value, including nothing stored, maps to null, so callers can treat null as no
        // mode chosen.
        return when (value) {
            MOBILE -> MOBILE
            TV -> TV
            else -> null
        }
    }

    fun save(
        context: Context,
        mode: String
    ) {
        // Any other string is ignored without error, and the previously saved mode is kept.
        if (mode != MOBILE && mode != TV) {
            return
        }

        context.applicationContext
            .getSharedPreferences(
                PREFS,
                Context.MODE_PRIVATE
            )
            .edit()
            .putString(
                KEY_DEVICE_MODE,
                mode
            )
            .apply()
    }

    fun clear(
        context: Context
    ) {
        context.applicationContext
            .getSharedPreferences(
                PREFS,
                Context.MODE_PRIVATE
            )
            .edit()
            .remove(KEY_DEVICE_MODE)
            .apply()
    }
}
