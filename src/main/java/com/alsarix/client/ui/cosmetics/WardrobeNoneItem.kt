package com.alsarix.client.ui.cosmetics

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.alsarix.client.data.model.CosmeticItem

/**
 * Marked selected when no owned item is equipped. The click passes the first equipped item to
 * equip (which takes it off) and does nothing if none is equipped.
 */
internal class WardrobeNoneItem(
    private val owned: List<CosmeticItem>,
    private val vm: CosmeticsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        NoneTile(
            owned.none { it.equipped },
            { owned.firstOrNull { i -> i.equipped }?.let { vm.equip(it) } },
        )
    }
}
