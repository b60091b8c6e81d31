/*
 * Stores one composable lambda that draws a Blue back arrow, announced as "Back".
 */
package com.example.abiptvplayer.series

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val seriesDetailsBackIcon = @Composable {
    // AutoMirrored flips the arrow in right-to-left layouts.
    Icon(
        imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
        contentDescription = "Back",
        tint = Blue,
    )
}
