/*
 * Builds lazy-list item content that draws the seat at each index with SeatRow.
 */
package com.alsarix.client.ui.crash

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.alsarix.client.data.model.CrashSeat

fun seatTableItemContent(
    items: List<CrashSeat>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    SeatRow(
        items[index],
    )
}
