/*
 * Fills the photo-picker button's row on the payment form with a small camera icon and a text
 * label that switches on whether a receipt image has been chosen.
 */
package com.alsarix.client.ui.store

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

/** Label content of the photo-picker button on the payment form —
 *  camera icon + "choose image" / "image chosen". */
@Composable
internal fun RowScope.PaymentPickImageLabel(ui: StoreUiState) {
    // The icon has no content description, so screen readers skip it and rely on the text beside
    // it.
    Icon(imageVector = Icons.Filled.PhotoCamera, contentDescription = null,
        modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    // A null receiptUri shows the pick-image prompt, and any chosen URI switches to the
    // image-chosen label.
    Text(stringResource(if (ui.receiptUri == null) R.string.pay_pick_image else R.string.pay_image_chosen))
}
