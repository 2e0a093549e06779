/*
 * Shows a 17 dp bell icon for a room's mute state, with an accessibility label naming the opposite
 * action.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alsarix.client.R
import com.alsarix.client.data.model.CommunityRoom

@Composable
internal fun RoomMuteIcon(room: CommunityRoom) {
    // Every choice reads room.muted. A muted room gets the crossed-out bell at full opacity,
    // labelled unmute. An unmuted room gets the active bell at half opacity, labelled mute. The
    // icon handles no clicks itself.
    Icon(
        if (room.muted) Icons.Filled.NotificationsOff
        else Icons.Filled.NotificationsActive,
        contentDescription = stringResource(
            if (room.muted) R.string.community_unmute else R.string.community_mute
        ),
        modifier = Modifier.size(17.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
            .copy(alpha = if (room.muted) 1.0f else 0.5f)
    )
}
