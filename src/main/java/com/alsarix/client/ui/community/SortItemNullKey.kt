package com.alsarix.client.ui.community

// Default content type for sort items: none.
private val SortItemNullKey: (Any?) -> Any? = { null }
