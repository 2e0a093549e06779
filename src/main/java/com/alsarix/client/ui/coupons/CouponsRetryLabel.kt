package com.alsarix.client.ui.coupons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

/**
 * Holds no state, so one shared instance can serve as the label.
 */
internal object CouponsRetryLabel : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) { Text(stringResource(R.string.common_retry)) }
}
