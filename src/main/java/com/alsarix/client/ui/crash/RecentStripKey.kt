package com.alsarix.client.ui.crash

// Maps a lazy-list index to the key of the multiplier at that index.
class RecentStripKey(
    private val key: (Any) -> Any,
    private val items: List<Double>,
) : (Int) -> Any {
    /**
     * Index must lie within items, otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
