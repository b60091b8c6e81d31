/*
 * Draws the splash drawable as one full-screen, centre-cropped image, with no container or
 * background of its own.
 */
package com.example.abiptvplayer.ui.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.example.abiptvplayer.R

@Composable
fun SplashScreen() {
    // The contentDescription text is what accessibility services announce for this image.
    Image(
        painter = painterResource(R.drawable.splash_screen),
        contentDescription = "Splash",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
