package com.alsarix.client.ui.coupons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

/**
 * Holds no state, so one shared lambda can serve as the label.
 */
internal val CouponsRetryLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_retry)) }
