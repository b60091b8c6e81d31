// Stand-in for the Cast framework's OptionsProvider (Google Play services' Cast framework is not
// served by any reachable registry): the app's provider, named in the manifest, gives the options.
package com.google.android.gms.cast.framework

import android.content.Context

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions

    fun getAdditionalSessionProviders(context: Context): List<SessionProvider>?
}
