/*
 * Holds account details for display; defaults mean a pending check with no connections.
 */
package com.example.abiptvplayer.playlist

data class AccountInfoUi(
    val status: String = "Checking...",
    val expiry: String = "—",
    val activeConnections: Int = 0,
    val maxConnections: Int = 0,
    val isTrial: Boolean = false,
    val error: Boolean = false
)
