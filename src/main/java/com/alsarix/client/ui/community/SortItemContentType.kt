/*
 * Turns a per-element content-type function into one that takes an index.
 */
package com.alsarix.client.ui.community

internal fun SortItemContentType(items: List<Any?>, contentType: (Any?) -> Any?): (Int) -> Any? =
    { index -> contentType(items[index]) }
