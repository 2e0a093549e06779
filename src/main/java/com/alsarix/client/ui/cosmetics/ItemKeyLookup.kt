/*
 * Maps a grid index to a key by passing the item at that index to the key function.
 */
package com.alsarix.client.ui.cosmetics

import com.alsarix.client.data.model.CosmeticItem

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<CosmeticItem?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
