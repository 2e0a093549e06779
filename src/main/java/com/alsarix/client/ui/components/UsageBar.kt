/*
 * Draws a thin full-width progress bar with two small captions under it. The left caption takes
 * the spare width, so the right one, in a muted colour, sits at the trailing edge.
 */
package com.alsarix.client.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** A quota bar filled to [fraction] (0..1) with a caption at each end. */
@Composable
fun UsageBar(fraction: Float, left: String, right: String, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth()) {
        // The fraction is clamped before drawing: 1.3 fills the bar and -0.2 shows it empty, so
        // callers may pass an unclamped used/limit ratio.
        LinearProgressIndicator(
            progress = { fraction.coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
        )
        Spacer(Modifier.height(4.dp))
        Row(Modifier.fillMaxWidth()) {
            // The weight on the left caption pushes the right caption to the end of the row.
            Text(left, modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelSmall)
            Text(right, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
