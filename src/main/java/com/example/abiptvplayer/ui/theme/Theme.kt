/*
 * Picks a Material 3 colour scheme and wraps the content in MaterialTheme with the app Typography.
 * Wallpaper-based dynamic colours are used when dynamicColor is on and the device runs Android 12
 * or later. Otherwise the fixed dark or light scheme, built from the Color.kt constants, applies.
 */
package com.example.abiptvplayer.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun ABIPTVPlayerTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // Branch order matters here: dynamic colour is checked first, so with the defaults on API 31
    // and above, DarkColorScheme and LightColorScheme are never reached.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}

private val DarkColorScheme = darkColorScheme(
    primary    = Purple80,
    secondary  = PurpleGrey80,
    tertiary   = Pink80
)

private val LightColorScheme = lightColorScheme(
    primary    = Purple40,
    secondary  = PurpleGrey40,
    tertiary   = Pink40
)
