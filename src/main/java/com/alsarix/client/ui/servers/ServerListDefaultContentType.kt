/*
 * A function object that maps any item, including null, to null.
 */
package com.alsarix.client.ui.servers

object ServerListDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
