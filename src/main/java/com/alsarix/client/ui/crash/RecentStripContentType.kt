package com.alsarix.client.ui.crash

// Maps a lazy-list index to the content type of the multiplier at that index.
class RecentStripContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Double>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
