/*
 * Holds process-wide in-memory state: the current credentials, null until set, and movie, series,
 * live TV and category lists that stay empty until assigned.
 */
package com.example.abiptvplayer.data

import com.example.abiptvplayer.vod.SeriesCategory
import com.example.abiptvplayer.vod.VodCategory

object SessionManager {
    var credentials: XtreamCredentials? = null
    var movies: List<MovieItem> = emptyList()
    var series: List<SeriesItem> = emptyList()
    var liveTv: List<LiveStreamItem> = emptyList()

    var movieCategories: List<VodCategory> = emptyList()
    var seriesCategories: List<SeriesCategory> = emptyList()
}
