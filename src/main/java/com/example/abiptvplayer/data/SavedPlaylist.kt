/*
 * Holds one stored playlist: Xtream login details plus millisecond creation and update times.
 */
package com.example.abiptvplayer.data

data class SavedPlaylist(
    val id: String,
    val name: String,
    val serverUrl: String,
    val username: String,
    val password: String,
    val createdAt: Long,
    val updatedAt: Long
)
