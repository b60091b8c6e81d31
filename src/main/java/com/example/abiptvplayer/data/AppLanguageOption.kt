/*
 * Holds one selectable language: its locale code, an English title and the name written in that
 * language itself.
 */
package com.example.abiptvplayer.data

data class AppLanguageOption(
    val code: String,
    val title: String,
    val nativeTitle: String
)
