/*
 * Holds the content lambda for the leaderboard's retry button, which shows the shared retry string
 * in the button's row scope.
 */
package com.alsarix.client.ui.leaderboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

internal val retryButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(id = R.string.common_retry)) }
