package com.example.abiptvplayer.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds composable icon lambdas that capture no state, so one instance each is shared by every use
 * on the settings screen.
 */
internal object ComposableSingletonsSettingsScreen {
    /**
     * Back arrow for the top bar; the auto-mirrored icon flips in right-to-left layouts, and
     * "Back" is read out by accessibility services.
     */
    internal val `lambda$-85059270`: (Composer, Int) -> Unit = ComposableLambdaKt.composableLambdaInstance(-85059270, false) { composer: Composer, changed: Int ->
        ComposerKt.sourceInformation(composer, "C193@4523L251:SettingsScreen.kt#waca6t")
        // Both changed bits equal to 2 means the caller reports nothing new; since these lambdas
        // take no inputs they then skip.
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-85059270, changed, -1, "com.example.abiptvplayer.settings.ComposableSingletons\$SettingsScreenKt.lambda\$-85059270.<anonymous> (SettingsScreen.kt:193)")
            }
            Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back", modifier = Modifier, tint = Blue, composer, 3120, 4)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    internal val `lambda$535761260`: (Composer, Int) -> Unit = ComposableLambdaKt.composableLambdaInstance(535761260, false) { composer: Composer, changed: Int ->
        ComposerKt.sourceInformation(composer, "C342@8341L592:SettingsScreen.kt#waca6t")
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(535761260, changed, -1, "com.example.abiptvplayer.settings.ComposableSingletons\$SettingsScreenKt.lambda\$535761260.<anonymous> (SettingsScreen.kt:342)")
            }
            // Account icon at 40 dp; contentDescription is null so screen readers skip it as
            // decoration beside its text.
            Icon(
                imageVector = Icons.Outlined.AccountCircle,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Blue,
                composer,
                3504,
                0
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    internal val `lambda$2006831476`: (Composer, Int) -> Unit = ComposableLambdaKt.composableLambdaInstance(2006831476, false) { composer: Composer, changed: Int ->
        ComposerKt.sourceInformation(composer, "C488@13537L587:SettingsScreen.kt#waca6t")
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2006831476, changed, -1, "com.example.abiptvplayer.settings.ComposableSingletons\$SettingsScreenKt.lambda\$2006831476.<anonymous> (SettingsScreen.kt:488)")
            }
            // Language option icon, same 40 dp decorative style as the account icon.
            Icon(
                imageVector = Icons.Outlined.Language,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Blue,
                composer,
                3504,
                0
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    internal val `lambda$-410131469`: (Composer, Int) -> Unit = ComposableLambdaKt.composableLambdaInstance(-410131469, false) { composer: Composer, changed: Int ->
        ComposerKt.sourceInformation(composer, "C602@17096L547:SettingsScreen.kt#waca6t")
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-410131469, changed, -1, "com.example.abiptvplayer.settings.ComposableSingletons\$SettingsScreenKt.lambda\$-410131469.<anonymous> (SettingsScreen.kt:602)")
            }
            // Device icons use 42 dp, slightly larger than the 40 dp account and language icons.
            Icon(
                imageVector = Icons.Outlined.PhoneAndroid,
                contentDescription = null,
                modifier = Modifier.size(42.dp),
                tint = Blue,
                composer,
                3504,
                0
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    internal val `lambda$-1516851094`: (Composer, Int) -> Unit = ComposableLambdaKt.composableLambdaInstance(-1516851094, false) { composer: Composer, changed: Int ->
        ComposerKt.sourceInformation(composer, "C654@18802L537:SettingsScreen.kt#waca6t")
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1516851094, changed, -1, "com.example.abiptvplayer.settings.ComposableSingletons\$SettingsScreenKt.lambda\$-1516851094.<anonymous> (SettingsScreen.kt:654)")
            }
            // TV icon, matching the 42 dp size of the phone icon so the two device choices line
            // up.
            Icon(
                imageVector = Icons.Outlined.Tv,
                contentDescription = null,
                modifier = Modifier.size(42.dp),
                tint = Blue,
                composer,
                3504,
                0
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
}
