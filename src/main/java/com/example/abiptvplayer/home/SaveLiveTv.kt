/*
 * Passes the context and credentials to PersistentSessionStore.saveLiveTv; loadLiveTv runs it on
 * the IO dispatcher.
 */
package com.example.abiptvplayer.home

import android.content.Context
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.XtreamCredentials

suspend fun saveLiveTv(context: Context, credentials: XtreamCredentials) {
    PersistentSessionStore.saveLiveTv(context, credentials)
}
