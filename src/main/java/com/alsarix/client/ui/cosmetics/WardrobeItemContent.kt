/*
 * Draws one wardrobe tile per grid index, with a click callback that equips the item at that
 * index.
 */
package com.alsarix.client.ui.cosmetics

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.alsarix.client.data.model.CosmeticItem

internal class WardrobeItemContent(
    private val items: List<CosmeticItem>,
    private val vm: CosmeticsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Keyed on both vm and item, so the same EquipItemClick instance is reused across
        // recompositions until either one changes.
        WardrobeTile(item, remember(vm, item) { EquipItemClick(vm, item) })
    }
}
