/*
 * Holds the settings screen's icons as fixed composable lambdas, each drawing one outlined
 * Material icon tinted Blue. Because each lambda is a property of a single object, callers get the
 * same instance on every recomposition.
 */
package com.example.abiptvplayer.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSettingsScreen {
    /**
     * Only this icon has a content description, so screen readers announce it. It keeps the icon's
     * default size.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back", modifier = Modifier, tint = Blue)
    }

    /**
     * The account and language icons are 40dp, while the phone and TV icons below are 42dp.
     */
    internal val accountIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.AccountCircle,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = Blue
        )
    }

    internal val languageIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Language,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = Blue
        )
    }

    /**
     * A null content description marks these icons as decorative, so accessibility services skip
     * them.
     */
    internal val phoneIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.PhoneAndroid,
            contentDescription = null,
            modifier = Modifier.size(42.dp),
            tint = Blue
        )
    }

    internal val tvIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Tv,
            contentDescription = null,
            modifier = Modifier.size(42.dp),
            tint = Blue
        )
    }
}
