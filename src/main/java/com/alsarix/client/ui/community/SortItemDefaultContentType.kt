package com.alsarix.client.ui.community

// Default content type for sort items: none.
internal val SortItemDefaultContentType: (Any?) -> Any? = { null }
