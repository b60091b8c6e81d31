/*
 * Passes the context and credentials to PersistentSessionStore.saveMovies and suspends until that
 * call finishes.
 */
package com.example.abiptvplayer.home

import android.content.Context
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.XtreamCredentials

suspend fun saveMovies(context: Context, credentials: XtreamCredentials) {
    PersistentSessionStore.saveMovies(context, credentials)
}
