package com.alsarix.client.ui.cosmetics

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * Draws one kind tab per index; each pair holds a kind and its label string resource.
 */
class CosmeticLazyItemContent(
    private val items: List<Pair<String, Int>>,
    private val vm: CosmeticsViewModel,
    private val uiDelegate: State<CosmeticsViewState>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty: Int = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Zero in these bits means the caller left the scope's change state unknown, so ask the
        // composer.
        if (changed and 0b0110 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 0b0100 else 0b0010)
        }
        // Same check for index, kept in the next pair of bits.
        if (changed and 0b00110000 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0b00100000 else 0b00010000)
        }
        // Nothing changed for this tab: skip recomposing it.
        if (dirty and 0b10010011 == 0b10010010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        val tab: Pair<String, Int> = items.get(index)
        composer.startReplaceGroup(669662754)
        sourceInformation(composer, "C*132@5628L21,133@5693L10,142@6226L23,131@5602L736:CosmeticsScreen.kt#3wop9o")
        val kind: String = tab.first
        val labelRes: Int = tab.second
        // A tab is selected only when its kind equals the view state's current kind.
        val selected: Boolean = kind == uiDelegate.value.kind
        val label: String = stringResource(labelRes, composer, 0)
        val labelStyle: TextStyle = MaterialTheme.getTypography(composer, MaterialTheme.`$stable`).labelMedium
        // Each branch opens its own group, so the two colour lookups stay distinct across
        // recomposition.
        val contentColor = if (selected) {
            composer.startReplaceGroup(852892603)
            sourceInformation(composer, "134@5773L11")
            val color: Color = MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).onPrimary
            composer.endReplaceGroup()
            color
        } else {
            composer.startReplaceGroup(852894562)
            sourceInformation(composer, "135@5834L11")
            val color: Color = MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).onSurfaceVariant
            composer.endReplaceGroup()
            color
        }
        // A 50 percent corner radius gives the tab pill-shaped ends.
        val shape: RoundedCornerShape = RoundedCornerShape(50)
        val modifier: Modifier = Modifier.clip(shape).background(if (selected) {
            composer.startReplaceGroup(852901497)
            sourceInformation(composer, "139@6051L11")
            val containerColor: Color = MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).primary
            composer.endReplaceGroup()
            containerColor
        } else {
            composer.startReplaceGroup(852904132)
            sourceInformation(composer, "140@6118L11")
            // Unselected tabs use a surface variant background at 70 percent alpha.
            val containerColor: Color = MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).surfaceVariant.copy(alpha = 0.7f)
            composer.endReplaceGroup()
            containerColor
        })
        composer.startReplaceGroup(852906729)
        sourceInformation(composer, "CC(remember):CosmeticsScreen.kt#9igjgp")
        var cached: Any? = composer.rememberedValue()
        // Reuse the handler unless the view model or kind changed, or nothing is remembered yet.
        if ((composer.changedInstance(vm) or composer.changed(kind)) || cached === Composer.Empty) {
            cached = SelectKindAction(
                    vm = vm,
                    kind = kind
                )
            composer.updateRememberedValue(cached)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick: Function0<Unit> = cached as Function0<Unit>
        composer.endReplaceGroup()
        // Clip comes before background and clickable, so both the fill and the ripple follow the
        // pill shape.
        Text(text = label, modifier = modifier.clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 7.dp), color = contentColor, style = labelStyle)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
