/*
 * Fetches live TV, movie and series lists from an Xtream server. Each call gets an API client for
 * the credentials' server URL and passes the username and password. The lists are returned to the
 * suspending caller and not stored.
 */
package com.example.abiptvplayer.data

import com.example.abiptvplayer.data.api.RetrofitClient

class XtreamRepository {

    /**
     * Refreshes the live TV list for the given credentials.
     */
    suspend fun updateLiveTv(credentials: XtreamCredentials): List<LiveStreamItem> {
        val api = RetrofitClient.getApi(credentials.serverUrl)
        return api.getLiveStreams(credentials.username, credentials.password)
    }

    /**
     * Despite the name, nothing is updated here: the fetched list is returned, and any storing,
     * such as in SessionManager, is left to the caller.
     */
    suspend fun updateMovies(credentials: XtreamCredentials): List<MovieItem> {
        val api = RetrofitClient.getApi(credentials.serverUrl)
        return api.getMovies(credentials.username, credentials.password)
    }

    suspend fun updateSeries(credentials: XtreamCredentials): List<SeriesItem> {
        val api = RetrofitClient.getApi(credentials.serverUrl)
        return api.getSeries(credentials.username, credentials.password)
    }
}
