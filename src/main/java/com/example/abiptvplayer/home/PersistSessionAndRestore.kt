/*
 * Saves the credentials first, then restores downloaded data for that login; if saving throws, the
 * restore never runs.
 */
package com.example.abiptvplayer.home

import android.content.Context
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.XtreamCredentials

suspend fun persistSessionAndRestore(context: Context, login: XtreamCredentials) {
    PersistentSessionStore.saveCredentials(context, login)
    PersistentSessionStore.restoreDownloadedData(context, login)
}
