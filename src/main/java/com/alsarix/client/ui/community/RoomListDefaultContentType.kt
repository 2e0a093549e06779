package com.alsarix.client.ui.community

internal class RoomListDefaultContentType(private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        val p1index = p1
        // Read only for its bounds check: an out-of-range index throws instead of returning null.
        items[p1index]
        return null
    }
}
