/*
 * Starts playback of one episode when invoked, building its stream URLs from the stored login.
 */
package com.example.abiptvplayer.series

import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.vod.SeriesEpisode
import com.example.abiptvplayer.vod.buildSeriesEpisodeUrls

internal class PlayEpisodeAction(
    private val credentials: XtreamCredentials?,
    private val episode: SeriesEpisode,
    private val onPlayEpisode: (String, List<String>) -> Unit
) : () -> Unit {
    override fun invoke() {
        // With no credentials the action returns at once, so onPlayEpisode is never called.
        val login = credentials ?: return
        onPlayEpisode(
            episode.title,
            buildSeriesEpisodeUrls(login, episode.id, episode.extension)
        )
    }
}
