/*
 * Builds the per-index content lambda for a lazy list of pill-shaped sort chips, one chip per pair
 * of sort and label resource.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alsarix.client.data.local.RoomSort

/**
 * The lambda is called with an index, which must lie within items. The chip whose sort equals
 * current gets primary colours; the others get a 70%-opaque surfaceVariant background. Tapping any
 * chip, even the selected one, calls onSort with that chip's sort. Clip comes before background
 * and clickable, so both follow the pill shape.
 */
internal fun SortItemContent(
    items: List<Pair<RoomSort, Int>>,
    current: RoomSort,
    onSort: (RoomSort) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val (sort, res) = items[index]
    val selected = sort == current
    Text(
        stringResource(res),
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(
                if (selected) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = .7f)
            )
            .clickable { onSort(sort) }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        style = MaterialTheme.typography.labelMedium,
        color = if (selected) MaterialTheme.colorScheme.onPrimary
        else MaterialTheme.colorScheme.onSurfaceVariant
    )
}
