/*
 * Maps a list index to its item's content type through the given item function.
 */
package com.alsarix.client.ui.servers

internal class ServerListItemContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
