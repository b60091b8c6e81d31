package com.example.abiptvplayer.vod

/**
 * One movie category from get_vod_categories.
 */
data class VodCategory(val id: String, val name: String)
