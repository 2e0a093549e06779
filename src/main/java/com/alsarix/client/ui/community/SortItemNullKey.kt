package com.alsarix.client.ui.community

// Default content type for sort items: none.
internal val SortItemNullKey: (Any?) -> Any? = { null }
