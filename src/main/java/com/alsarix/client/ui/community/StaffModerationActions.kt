/*
 * Emits three ActionRow entries in a fixed order: pin toggle, delete, then block. Each entry
 * passes its click straight to the callback with no arguments. The pin entry takes its icon and
 * label from message.pinned but calls onStaffPin either way, so the caller decides whether the
 * click pins or unpins.
 */
package com.alsarix.client.ui.community

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R
import com.alsarix.client.data.model.CommunityMessage
import com.alsarix.client.ui.theme.Danger

/**
 * Staff-only moderation actions: pin/unpin, delete, block.
 */
internal class StaffModerationActions(
    private val message: CommunityMessage,
    private val onStaffPin: () -> Unit,
    private val onStaffDelete: () -> Unit,
    private val onStaffBlock: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // When pinned, this shows the filled icon with the unpin label, otherwise the outlined
        // icon with the pin label.
        ActionRow(
            icon = if (message.pinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
            label = stringResource(
                if (message.pinned) R.string.community_staff_unpin else R.string.community_staff_pin,
            ),
            onClick = onStaffPin,
        )
        // Delete and block both pass the Danger color. The pin entry passes no color.
        ActionRow(
            icon = Icons.Filled.Delete,
            label = stringResource(R.string.community_staff_delete),
            onClick = onStaffDelete,
            color = Danger,
        )
        ActionRow(
            icon = Icons.Filled.Block,
            label = stringResource(R.string.community_staff_block),
            onClick = onStaffBlock,
            color = Danger,
        )
    }
}
