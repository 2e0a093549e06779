package com.alsarix.client.ui.cosmetics

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.alsarix.client.data.model.CosmeticItem
import com.alsarix.client.ui.components.Haptics

/**
 * Draws one cosmetic card per grid index, reading state through uiDelegate.
 */
class CosmeticGridItemContent(
    private val items: List<CosmeticItem>,
    private val haptics: Haptics,
    private val vm: CosmeticsViewModel,
    private val uiDelegate: State<CosmeticsViewState>,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty: Int = changed
        sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq")
        // Zero in these bits means the caller left the scope's change state unknown, so ask the
        // composer.
        if (changed and 0b0110 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 0b0100 else 0b0010)
        }
        if (changed and 0b00110000 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0b00100000 else 0b00010000)
        }
        // Nothing changed for this cell: skip recomposing it.
        if (dirty and 0b10010011 == 0b10010010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(699646206, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)")
        }
        val item: CosmeticItem = items.get(index)
        composer.startReplaceGroup(673529198)
        sourceInformation(composer, "C*228@9697L159,224@9464L419:CosmeticsScreen.kt#3wop9o")
        // The card is busy only while the view state's busyId matches this item.
        val busy: Boolean = uiDelegate.value.busyId == item.id
        // Equal balance and price counts as affordable, e.g. a balance of 100 points buys a
        // 100-point item.
        val canAfford: Boolean = uiDelegate.value.catalogue.balance >= item.pricePoints
        composer.startReplaceGroup(853017937)
        sourceInformation(composer, "CC(remember):CosmeticsScreen.kt#9igjgp")
        var cached: Any? = composer.rememberedValue()
        // Rebuild the click handler when haptics, item or view model change, or on first
        // composition; otherwise reuse the remembered one.
        if ((composer.changedInstance(haptics) or composer.changed(item) or composer.changedInstance(vm)) || cached === Composer.Empty) {
            cached = EquipOrBuyAction(
                    haptics = haptics,
                    item = item,
                    vm = vm
                )
            composer.updateRememberedValue(cached)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick: Function0<Unit> = cached as Function0<Unit>
        composer.endReplaceGroup()
        CosmeticCard(item, busy, canAfford, onClick, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
