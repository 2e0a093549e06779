/*
 * Draws the block toggle's label: when the member is blocked, the unblock text in the primary
 * color, otherwise the block text in the danger color.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.alsarix.client.R
import com.alsarix.client.ui.theme.danger

internal class MemberBlockLabel(private val blocked: Boolean) {
    /**
     * Extends RowScope, so it can be invoked only inside a Row's content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = stringResource(if (blocked) R.string.community_unblock_member else R.string.community_block_member),
            color =
                if (blocked) {
                    MaterialTheme.colorScheme.primary
                } else {
                    danger
                },
        )
    }
}
