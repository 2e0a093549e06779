/*
 * Emits a single restore ActionRow that forwards its click to onStaffRestore. Unlike delete and
 * block, it passes no color.
 */
package com.alsarix.client.ui.community

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restore
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

/** Staff-only restore action. */
internal class StaffRestoreAction(
    private val onStaffRestore: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        ActionRow(
            icon = Icons.Filled.Restore,
            label = stringResource(R.string.community_staff_restore),
            onClick = onStaffRestore,
        )
    }
}
