// Stand-in for the Cast framework's SessionManager. It stands for the Cast device's side too: a
// session starts (startSession) and ends (endCurrentSession) only when a caller says so, and every
// listener registered for CastSession hears it.
package com.google.android.gms.cast.framework

class SessionManager internal constructor() {
    private val listeners = mutableListOf<Pair<SessionManagerListener<*>, Class<*>>>()

    var currentCastSession: CastSession? = null
        private set

    fun <T : Any> addSessionManagerListener(listener: SessionManagerListener<T>, sessionClass: Class<T>) {
        listeners.add(listener to sessionClass)
    }

    fun <T : Any> removeSessionManagerListener(listener: SessionManagerListener<T>, sessionClass: Class<T>) {
        listeners.remove(listener to sessionClass)
    }

    fun startSession(sessionId: String): CastSession {
        endCurrentSession(true)
        val session = CastSession(sessionId)
        notify(session) { onSessionStarting(session) }
        session.isConnected = true
        currentCastSession = session
        notify(session) { onSessionStarted(session, sessionId) }
        return session
    }

    fun endCurrentSession(stopCasting: Boolean) {
        val session = currentCastSession ?: return
        notify(session) { onSessionEnding(session) }
        session.isConnected = false
        currentCastSession = null
        notify(session) { onSessionEnded(session, 0) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun notify(session: CastSession, event: SessionManagerListener<CastSession>.() -> Unit) {
        listeners.toList()
            .filter { (_, sessionClass) -> sessionClass.isInstance(session) }
            .forEach { (listener, _) -> (listener as SessionManagerListener<CastSession>).event() }
    }
}
