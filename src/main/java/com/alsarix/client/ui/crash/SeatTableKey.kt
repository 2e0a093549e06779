package com.alsarix.client.ui.crash

import com.alsarix.client.data.model.CrashSeat

// Maps a lazy-list index to the key of the seat at that index.
class SeatTableKey(
    private val key: (Any) -> Any,
    private val items: List<CrashSeat>,
) : (Int) -> Any {
    /**
     * Index must lie within items, otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
