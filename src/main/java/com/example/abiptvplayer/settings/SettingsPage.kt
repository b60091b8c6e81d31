/*
 * Names the settings screen's three pages, one constant each.
 */
package com.example.abiptvplayer.settings

internal enum class SettingsPage {
    HOME,
    DEVICE_MODE,
    LANGUAGE
}
