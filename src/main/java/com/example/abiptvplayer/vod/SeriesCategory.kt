package com.example.abiptvplayer.vod

/**
 * One series category from get_series_categories.
 */
data class SeriesCategory(val id: String, val name: String)
