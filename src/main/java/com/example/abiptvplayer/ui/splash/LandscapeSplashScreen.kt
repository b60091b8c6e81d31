/*
 * Shows the landscape splash drawable inside a full-screen white Box. The image also fills the
 * screen, so the white background shows only through transparent pixels of the drawable.
 */
package com.example.abiptvplayer.ui.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.example.abiptvplayer.R

/**
 * Full-screen landscape splash image, centred and cropped over a white background.
 */
@Composable
fun LandscapeSplashScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // Crop scales the image evenly until it covers both sides, then trims the centred
        // overflow. For example, a 1000x500 image on a 1000x800 screen is scaled by 1.6 to
        // 1600x800, and 300 px are lost on each side.
        Image(
            painter            = painterResource(id = R.drawable.splash_screen_landscape),
            contentDescription = "AB IPTV Player Landscape Splash",
            modifier           = Modifier.fillMaxSize(),
            contentScale       = ContentScale.Crop,
        )
    }
}
