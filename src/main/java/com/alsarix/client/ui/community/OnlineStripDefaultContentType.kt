package com.alsarix.client.ui.community

// Default content type for the online strip items: every item shares the same (null) type.
internal object OnlineStripDefaultContentType : Function1<Any, Any?> {
    /**
     * Ignores the item, so all strip avatars share one content type.
     */
    override fun invoke(item: Any): Any? {
        return null
    }
}
