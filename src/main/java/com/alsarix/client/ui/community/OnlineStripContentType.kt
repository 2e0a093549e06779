/*
 * Maps an index to a content type by applying the given function to the item at that index. An
 * out-of-range index throws.
 */
package com.alsarix.client.ui.community

internal class OnlineStripContentType(private val contentType: Function1<Any, Any?>, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
