/*
 * Index-based content type for lazy lists: it applies contentType to the item stored at that
 * index.
 */
package com.alsarix.client.ui.cosmetics

class LazyContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
            contentType.invoke(items.get(index))
}
