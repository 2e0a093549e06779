/*
 * Ignores its argument and returns null for every item.
 */
package com.alsarix.client.ui.cosmetics

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
