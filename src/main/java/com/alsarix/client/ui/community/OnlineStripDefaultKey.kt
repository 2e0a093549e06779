package com.alsarix.client.ui.community

// Default content type for the online strip items: every item shares the same (null) type.
internal object OnlineStripDefaultKey : Function1<Any, Any?> {
    /**
     * Ignores the item, so all strip avatars share one content type.
     */
    override fun invoke(p1: Any): Any? {
        return null
    }
}
