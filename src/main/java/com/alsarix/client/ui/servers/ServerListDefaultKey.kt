package com.alsarix.client.ui.servers

/**
 * Yields null for every item, whatever the item is.
 */
object ServerListDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
