/*
 * Draws one clickable text tile for each palette string and tints the tile whose string equals
 * current with the primary color at 18% opacity. The class keeps the palette, the selection and
 * the callback, and invoke only draws them. Because invoke is an extension on FlowRowScope, it has
 * to be called with that scope as receiver, inside a FlowRow's content, which lays the tiles out
 * and wraps them.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Row of emoji tiles for picking a reaction; the currently chosen emoji is highlighted.
 */
@OptIn(ExperimentalLayoutApi::class)
internal class ReactionPickerRow(
    private val palette: List<String>,
    private val current: String,
    private val onPick: (String) -> Unit,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // An empty palette draws nothing. If a string appears twice, both tiles are highlighted
        // when it is current, and both report the same value.
        palette.forEach { emoji ->
            val isCurrent = emoji == current
            // Keying remember on onPick and the emoji keeps the same click lambda across
            // recompositions until either key changes, so clickable is not handed a new lambda on
            // every pass.
            val onClick = remember(onPick, emoji) { { onPick(emoji) } }
            // Clip comes before background so the highlight has rounded corners. Clickable comes
            // before padding so the whole padded tile takes taps.
            Text(
                text = emoji,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        if (isCurrent) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
                        else Color.Transparent,
                    )
                    .clickable(onClick = onClick)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            )
        }
    }
}
