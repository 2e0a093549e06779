/*
 * Gives every room list index the same null content type.
 */
package com.alsarix.client.ui.community

internal class RoomListDefaultContentType(private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Reading the item still throws for an out-of-range index.
        items[index]
        return null
    }
}
