/*
 * Declares an exception type that carries only a message string and adds nothing else.
 */
package com.example.abiptvplayer.ui.m3u

class AccountValidationException(message: String) : Exception(message)
