/*
 * Maps a grid index to a GridItemSpan: it fetches the item from items and calls span with the
 * given LazyGridItemSpanScope as the receiver.
 */
package com.alsarix.client.ui.cosmetics

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class GridItemSpanLambda<T>(
    private val span: LazyGridItemSpanScope.(T) -> GridItemSpan,
    private val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
            span.invoke(scope, items.get(index))
}
