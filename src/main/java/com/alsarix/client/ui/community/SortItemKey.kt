/*
 * Turns a per-element key function into one that takes an index.
 */
package com.alsarix.client.ui.community

internal fun SortItemKey(items: List<Any?>, key: (Any?) -> Any): (Int) -> Any =
    { index -> key(items[index]) }
