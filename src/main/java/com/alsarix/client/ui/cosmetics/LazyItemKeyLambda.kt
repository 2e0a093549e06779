/*
 * Index-based key for lazy lists: it applies key to the item at that index.
 */
package com.alsarix.client.ui.cosmetics

class LazyItemKeyLambda<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
            key.invoke(items.get(index))
}
