/*
 * Lazy list item that draws the online strip from the online list of the captured UI state.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class OnlineItem(private val ui: CommunityUiState) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        OnlineStrip(ui.online)
    }
}
