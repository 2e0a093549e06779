/*
 * Lazy list item that draws the games shelf and passes the play callback through unchanged; it
 * does not use the item scope.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class GamesItem(private val onPlayGame: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        GamesShelf(onPlayGame)
    }
}
