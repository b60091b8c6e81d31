/*
 * Adapts a per-item content-type function into a lookup by position in a fixed list.
 */
package com.example.abiptvplayer.series

private class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
