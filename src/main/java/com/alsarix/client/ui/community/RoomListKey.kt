/*
 * Makes a list key from both the index and the item at that index, using the supplied key
 * function.
 */
package com.alsarix.client.ui.community

internal class RoomListKey(private val key: Function2<Int, Any, Any>, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
