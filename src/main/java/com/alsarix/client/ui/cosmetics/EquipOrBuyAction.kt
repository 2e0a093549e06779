/*
 * Click handler for a cosmetic card: it plays a haptic tick, then equips the item if it is owned
 * and otherwise buys it.
 */
package com.alsarix.client.ui.cosmetics

import com.alsarix.client.data.model.CosmeticItem
import com.alsarix.client.ui.components.Haptics

internal class EquipOrBuyAction(
    private val haptics: Haptics,
    private val item: CosmeticItem,
    private val vm: CosmeticsViewModel,
) : () -> Unit {
    override fun invoke() {
        haptics.tick()
        if (item.owned) vm.equip(item) else vm.buy(item)
    }
}
