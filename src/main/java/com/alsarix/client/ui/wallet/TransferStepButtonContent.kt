/*
 * Draws the inside of the receipt-image button as a row: icon, a fixed 8dp gap, then a label
 * picked from the UI state.
 */
package com.alsarix.client.ui.wallet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alsarix.client.R

/** Content of the receipt-image button: camera icon plus a label that reflects whether an image is chosen. */
@Composable
internal fun RowScope.TransferStepButtonContent(ui: WalletUiState) {
    // The icon has no content description, so screen readers rely on the label text beside it.
    Icon(Icons.Filled.PhotoCamera, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    // The label switches only on whether receiptUri is null; the chosen image itself is never
    // shown or named here.
    Text(if (ui.receiptUri == null) stringResource(R.string.pay_pick_image) else stringResource(R.string.pay_image_chosen))
}
