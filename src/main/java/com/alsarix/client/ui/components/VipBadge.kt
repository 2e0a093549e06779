/*
 * Draws a small rounded amber badge with a bolt icon next to bold localized text; the compact flag
 * shrinks the padding, icon and font together.
 */
package com.alsarix.client.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alsarix.client.R

@Composable
fun VipBadge(modifier: Modifier = Modifier, compact: Boolean = false) {
    // Clip comes before background so the amber fill takes the rounded corners, and padding comes
    // after background so the inset stays inside the fill.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0xFFE8A33A))
            .padding(
                horizontal = if (compact) 4.dp else 6.dp,
                vertical = if (compact) 1.dp else 2.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has a null contentDescription, so it counts as decorative and accessibility
        // services read only the text beside it.
        Icon(
            imageVector = Icons.Filled.Bolt,
            contentDescription = null,
            modifier = Modifier.size(if (compact) 9.dp else 11.dp),
            tint = Color(0xFF2A1A00)
        )
        Spacer(Modifier.width(2.dp))
        // The explicit fontSize overrides the size from the chosen typography style, giving 9sp
        // when compact and 10sp otherwise; the colour matches the icon tint.
        Text(
            text = stringResource(R.string.vip_badge),
            style = if (compact)
                MaterialTheme.typography.labelSmall
            else
                MaterialTheme.typography.labelMedium,
            color = Color(0xFF2A1A00),
            fontSize = if (compact) 9.sp else 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.4.sp
        )
    }
}
