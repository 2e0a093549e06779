/*
 * Shows the localized read-all label; because its receiver is RowScope, it can only be called from
 * Row-scoped content such as a button body.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

@Composable
fun RowScope.ReadAllButtonText() {
    Text(stringResource(R.string.notifications_read_all))
}
