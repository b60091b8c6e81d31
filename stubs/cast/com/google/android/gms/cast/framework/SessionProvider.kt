// Stand-in for the Cast framework's SessionProvider: a provider of extra session kinds. This
// stand-in knows only Cast sessions, so it has no members.
package com.google.android.gms.cast.framework

abstract class SessionProvider
