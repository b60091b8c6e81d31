/*
 * Supplies the Cast framework's options: a fixed receiver application ID, and no extra session
 * providers, since getAdditionalSessionProviders returns null.
 */
package com.example.abiptvplayer.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(
        context: Context
    ): CastOptions {
        // A new CastOptions is built on each call, and only the receiver ID is set, so every other
        // option keeps the builder default.
        return CastOptions.Builder()
            .setReceiverApplicationId(
                "CC1AD845"
            )
            .build()
    }

    override fun getAdditionalSessionProviders(
        context: Context
    ): MutableList<SessionProvider>? {
        return null
    }
}
