// Stand-in for the Cast framework's CastSession: one session with a Cast device, connected from
// its start until it ends.
package com.google.android.gms.cast.framework

class CastSession(val sessionId: String) {
    var isConnected: Boolean = false
        internal set
}
