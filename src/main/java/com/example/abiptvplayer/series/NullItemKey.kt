/*
 * A key function that ignores its argument and always returns null.
 */
package com.example.abiptvplayer.series

private class NullItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
