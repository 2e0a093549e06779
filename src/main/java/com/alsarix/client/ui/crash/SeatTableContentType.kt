package com.alsarix.client.ui.crash

import com.alsarix.client.data.model.CrashSeat

// Maps a lazy-list index to the content type of the seat at that index.
class SeatTableContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<CrashSeat>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
