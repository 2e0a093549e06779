/*
 * Maps a grid index to its item's key by applying key to that item.
 */
package com.alsarix.client.ui.cosmetics

class GridItemKeyLambda<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
            key.invoke(items.get(index))
}
