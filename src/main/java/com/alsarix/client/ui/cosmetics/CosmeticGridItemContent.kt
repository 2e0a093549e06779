/*
 * Renders one grid cell: it fetches the item at the index, derives the busy and affordability
 * flags from the current UI state, and passes CosmeticCard a click action that either equips or
 * buys.
 */
package com.alsarix.client.ui.cosmetics

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.alsarix.client.data.model.CosmeticItem
import com.alsarix.client.ui.components.Haptics

/**
 * Draws one cosmetic card per grid index, reading state through uiState.
 */
class CosmeticGridItemContent(
    private val items: List<CosmeticItem>,
    private val haptics: Haptics,
    private val vm: CosmeticsViewModel,
    private val uiState: State<CosmeticsUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val item: CosmeticItem = items.get(index)
        // Reading uiState.value during composition makes this cell recompose whenever the UI state
        // changes.
        val busy: Boolean = uiState.value.busyId == item.id
        // Equal counts as affordable, so a balance of 100 can pay a price of 100.
        val canAfford: Boolean = uiState.value.catalogue.balance >= item.pricePoints
        // Keyed on haptics, item and vm, so recompositions reuse one action object per item.
        val onClick: () -> Unit = remember(haptics, item, vm) {
            EquipOrBuyAction(
                    haptics = haptics,
                    item = item,
                    vm = vm
                )
        }
        CosmeticCard(item, busy, canAfford, onClick)
    }
}
