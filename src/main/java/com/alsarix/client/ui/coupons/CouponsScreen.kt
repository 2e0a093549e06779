/*
 * Lists the user's coupons as cards in a scrolling column. Each card shows the code, the value in
 * Toman, an optional description and minimum order, the expiry and a copy button. State comes from
 * CouponsViewModel's ui flow, and the when block picks a spinner, an error with retry, an empty
 * state or the cards. A local copied value remembers the last code put on the clipboard, so only
 * that card shows the copied notice.
 */
package com.alsarix.client.ui.coupons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.EmptyState
import com.alsarix.client.ui.components.toman
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/** The prize coupons the user has won, each with its value, minimum order, expiry and a copy button. */
@Composable
fun CouponsScreen(model: CouponsViewModel = viewModel(factory = AppViewModelProvider.Factory)) {
    val ui by model.ui.collectAsStateWithLifecycle()
    val clipboard = LocalClipboardManager.current
    // Holds a single code, so copying another coupon moves the notice to that card; it is lost on
    // recreation.
    var copied by remember { mutableStateOf<String?>(null) }
    // verticalScroll with forEach composes every card at once rather than lazily.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(stringResource(R.string.coupons_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.coupons_subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The spinner and the error take over only while the list is empty; with coupons present,
        // a refresh or a failure leaves the cards showing.
        when {
            ui.isLoading && ui.coupons.isEmpty() -> CircularProgressIndicator()
            ui.error != null && ui.coupons.isEmpty() -> {
                // This branch runs only after the check above found error non-null.
                Text(ui.error!!, color = danger)
                // Retry calls refresh with the shared label content.
                OutlinedButton(model::refresh, content = CouponsRetryLabel)
            }
            ui.coupons.isEmpty() -> EmptyState(
                Icons.Filled.LocalOffer, stringResource(R.string.coupons_empty_title), stringResource(R.string.coupons_empty_body),
            )
            else -> ui.coupons.forEach { coupon ->
                AppCard {
                    Text(coupon.code, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    // Amounts are Rial minor units and toman divides by ten, so 2,500,000 shows as
                    // 250,000 Toman.
                    Text(stringResource(R.string.coupons_value, toman(coupon.discountMinor)))
                    coupon.description?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    // A minimum order of zero or less means none, and no line is shown.
                    if (coupon.minOrderMinor > 0) Text(stringResource(R.string.coupons_min_order, toman(coupon.minOrderMinor)), style = MaterialTheme.typography.bodySmall)
                    // When isoDateTime returns null for expiresAt, the card says the coupon has no
                    // expiry.
                    Text(
                        Formatters.isoDateTime(coupon.expiresAt)?.let { stringResource(R.string.coupons_expires, it) }
                            ?: stringResource(R.string.coupons_no_expiry),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Copies the bare code as plain text, then marks it as the copied code.
                    TextButton({ clipboard.setText(AnnotatedString(coupon.code)); copied = coupon.code }, content = CouponsCopyLabel)
                    if (copied == coupon.code) Text(stringResource(R.string.coupons_copied), color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}
