/*
 * Supplies two ready-made button contents, retry and back, as RowScope composable lambdas that
 * each draw one localized Text, so they can be passed straight into a button's content slot.
 */
package com.alsarix.client.ui.plinko

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

/**
 * The object holds each button label lambda once, for reuse.
 */
object PlinkoScreenLabels {
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_retry))
    }

    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_back))
    }
}
