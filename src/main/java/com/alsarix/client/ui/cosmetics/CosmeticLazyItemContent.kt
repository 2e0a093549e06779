/*
 * Draws one kind-selection tab. Each entry pairs a kind string with the string resource id of its
 * label. The tab compares its kind with the kind in the current UI state to choose the pill's text
 * and background colours. Tapping the tab forwards its kind to the view model through
 * SelectKindAction.
 */
package com.alsarix.client.ui.cosmetics

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

class CosmeticLazyItemContent(
    private val items: List<Pair<String, Int>>,
    private val vm: CosmeticsViewModel,
    private val uiState: State<CosmeticsUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val tab: Pair<String, Int> = items.get(index)
        val kind: String = tab.first
        val labelRes: Int = tab.second
        // Selection is plain string equality with uiState.value.kind, and reading it here makes
        // the tab recompose when the state changes.
        val selected: Boolean = kind == uiState.value.kind
        val label: String = stringResource(labelRes)
        val labelStyle: TextStyle = MaterialTheme.typography.labelMedium
        val contentColor: Color = if (selected) {
            MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
        // The Int argument is a percentage, so 50 rounds the corners to half the height and the
        // tab reads as a pill.
        val shape: RoundedCornerShape = RoundedCornerShape(50)
        val modifier: Modifier = Modifier.clip(shape).background(if (selected) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f)
        })
        val onClick: () -> Unit = remember(vm, kind) {
            SelectKindAction(
                    vm = vm,
                    kind = kind
                )
        }
        // Clip and background come before clickable and padding, so the ripple stays inside the
        // pill and the padding sits within the coloured area.
        Text(text = label, modifier = modifier.clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 7.dp), color = contentColor, style = labelStyle)
    }
}
