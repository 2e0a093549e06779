/*
 * Lazy list item that draws the mentions card. It uses the UI state captured at construction and
 * the open-room callback, so newer state needs a new instance.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.alsarix.client.data.model.CommunityRoom

internal class MentionsItem(
    private val ui: CommunityUiState,
    private val onOpen: (CommunityRoom) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MentionsCard(ui, onOpen)
    }
}
