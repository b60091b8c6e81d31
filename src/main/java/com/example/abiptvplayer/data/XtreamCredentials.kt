/*
 * Bundles the server address, username and password passed to the repository's API calls.
 */
package com.example.abiptvplayer.data

data class XtreamCredentials(
    val serverUrl: String,
    val username: String,
    val password: String
)
