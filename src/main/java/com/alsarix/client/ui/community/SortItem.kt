/*
 * Lazy list item that draws the sort bar. It shows the current room sort from the captured UI
 * state and passes on the callbacks for choosing a sort and opening settings.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.alsarix.client.data.local.RoomSort

internal class SortItem(
    private val ui: CommunityUiState,
    private val onSort: (RoomSort) -> Unit,
    private val onSettings: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SortBar(ui.roomSort, onSort, onSettings)
    }
}
