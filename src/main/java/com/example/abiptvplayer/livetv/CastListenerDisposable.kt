/*
 * Unregisters a Cast session listener when the owning Compose disposable effect is disposed, so
 * session callbacks stop writing into its state.
 */
package com.example.abiptvplayer.livetv

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession

class CastListenerDisposable(
    private val activeCastContext: CastContext,
    private val listener: CastSessionListener
) : DisposableEffectResult
{
    override fun dispose() {
        // A failed removal is only logged and never thrown out of dispose.
        runCatching {
            activeCastContext.sessionManager.removeSessionManagerListener(listener, CastSession::class.java)
        }.onFailure { Log.e("AB_CAST", "Cast listener remove failed", it) }
    }
}
