/*
 * Maps a list index to its item's key through the given item function.
 */
package com.alsarix.client.ui.servers

internal class ServerListItemKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
