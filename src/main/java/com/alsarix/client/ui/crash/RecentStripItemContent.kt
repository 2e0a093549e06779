/*
 * Builds the lazy-list item content for a strip of multipliers. Each index is looked up in the
 * given list and drawn as a bold, rounded pill showing the value to one decimal with a × sign. The
 * text colour, and a background of the same colour at 14% alpha, come from thresholds on the
 * multiplier.
 */
package com.alsarix.client.ui.crash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alsarix.client.util.Formatters

/**
 * Item content for the recent crash multipliers strip: a pill with the multiplier,
 * coloured by how high the crash went.
 */
fun recentStripItemContent(
    items: List<Double>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val multiplier = items[index]
    val color = when {
        // The thresholds are checked in order. For example, 1.5 is below 2.0 and takes this
        // colour, 5.0 falls to the next branch, and 10.0 or more reaches the last.
        multiplier < 2.0 -> Color(0xFFFF8B93)
        multiplier < 10.0 -> Color(0xFFFFC46B)
        else -> Color(0xFF6FF0BB)
    }
    Text(
        text = Formatters.decimal(multiplier, 1) + "×",
        color = color,
        modifier = Modifier
            .clip(
                RoundedCornerShape(999.dp),
            )
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = 9.dp, vertical = 3.dp),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
    )
}
