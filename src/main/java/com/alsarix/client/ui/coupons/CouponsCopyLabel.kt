/*
 * Supplies the content of a copy button as one shared row lambda: a 16 dp copy icon, a 6 dp gap,
 * then the localized copy text in the theme's labelLarge style.
 */
package com.alsarix.client.ui.coupons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alsarix.client.R

/**
 * The icon has a null content description, so accessibility services skip it and the text beside
 * it serves as the label.
 */
internal val CouponsCopyLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.ContentCopy, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text(stringResource(R.string.coupons_copy), style = MaterialTheme.typography.labelLarge)
}
