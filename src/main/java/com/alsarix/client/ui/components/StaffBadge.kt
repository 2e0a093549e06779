/*
 * Draws a small rounded blue pill holding a white shield icon and a bold role label for a staff
 * member. Creator, admin and moderator each map to their own string; any other role, and null,
 * fall back to the generic staff string. The compact flag shrinks the padding, the icon size and
 * the font size together. The caller's modifier comes first and the clip, fill and padding are
 * appended after it.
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
import androidx.compose.material.icons.filled.Shield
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
import com.alsarix.client.data.model.StaffRole

/** The role tag shown next to a staff member's name; "Staff" for a role without its own label. */
@Composable
fun StaffBadge(staffRole: StaffRole?, modifier: Modifier = Modifier, compact: Boolean = false) {
    // A null role also takes the else branch, so the badge still renders with the generic staff
    // label rather than disappearing.
    val label = stringResource(
        when (staffRole) {
            StaffRole.CREATOR -> R.string.community_role_creator
            StaffRole.ADMIN -> R.string.community_role_admin
            StaffRole.MODERATOR -> R.string.community_role_moderator
            else -> R.string.community_staff
        },
    )
    // Clip comes before background so the blue fill takes the rounded corners; padding comes last
    // so the inset sits inside the fill.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0xFF2563EB))
            .padding(horizontal = if (compact) 4.dp else 6.dp, vertical = if (compact) 1.dp else 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative only: it has no content description because the label next to it already
        // names the role. It shrinks from 11 dp to 9 dp when compact.
        Icon(Icons.Filled.Shield, contentDescription = null, modifier = Modifier.size(if (compact) 9.dp else 11.dp), tint = Color.White)
        Spacer(Modifier.width(2.dp))
        // The explicit fontSize of 10 sp, or 9 sp when compact, overrides the size from the
        // typography style, so the style only supplies its other attributes.
        Text(
            text = label,
            style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium,
            color = Color.White,
            fontSize = if (compact) 9.sp else 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
