/*
 * Maps a grid index to a content type by passing the item at that index to the function.
 */
package com.alsarix.client.ui.cosmetics

import com.alsarix.client.data.model.CosmeticItem

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<CosmeticItem?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
