/*
 * Result of checking a playlist switch; retryAlternate defaults to true.
 */
package com.example.abiptvplayer.playlist

data class PlaylistSwitchCheck(
    val success: Boolean,
    val errorMessage: String? = null,
    val resolvedServerUrl: String? = null,
    val retryAlternate: Boolean = true
)
