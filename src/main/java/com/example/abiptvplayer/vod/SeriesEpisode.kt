/*
 * Holds one episode's id, title, season number and optional file extension.
 */
package com.example.abiptvplayer.vod

data class SeriesEpisode(val id: String, val title: String, val season: Int, val extension: String?)
