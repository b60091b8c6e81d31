// Stand-in for the Cast framework's CastContext: one per process, built from the options provider
// that the manifest names, holding the SessionManager stand-in.
package com.google.android.gms.cast.framework

import android.content.Context
import android.content.pm.PackageManager

class CastContext private constructor(val castOptions: CastOptions) {
    val sessionManager = SessionManager()

    companion object {
        private const val OPTIONS_PROVIDER = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"
        private var instance: CastContext? = null

        @JvmStatic
        fun getSharedInstance(context: Context): CastContext = synchronized(this) {
            instance ?: run {
                val app = context.applicationContext
                val providerName = app.packageManager
                    .getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                    .metaData?.getString(OPTIONS_PROVIDER)
                    ?: throw IllegalStateException("The manifest names no $OPTIONS_PROVIDER")
                val provider = Class.forName(providerName).getDeclaredConstructor().newInstance() as OptionsProvider
                CastContext(provider.getCastOptions(app)).also { instance = it }
            }
        }
    }
}
