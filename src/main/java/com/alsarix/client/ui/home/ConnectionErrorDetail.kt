/*
 * Renders the home screen's card for a failed connect: the failure kind picks a title and body
 * string pair, and any raw detail is added below in small, faded text. The public card calls the
 * private detail composable only when the error carries a detail.
 */
package com.alsarix.client.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alsarix.client.R
import com.alsarix.client.data.model.VpnError
import com.alsarix.client.data.model.VpnFailure
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.theme.danger

/** Why the last connect failed (an unknown failure when [error] is null), with its detail line. */
@Composable
internal fun ConnectionErrorCard(error: VpnError?) {
    // A null error falls back to UNKNOWN, so the card always has a title and a body.
    val (title, body) = when (error?.failure ?: VpnFailure.UNKNOWN) {
        VpnFailure.EMPTY_CONFIG -> R.string.vpn_fail_empty_config_title to R.string.vpn_fail_empty_config_body
        VpnFailure.TUN_UNAVAILABLE -> R.string.vpn_fail_tun_title to R.string.vpn_fail_tun_body
        VpnFailure.CORE_REFUSED -> R.string.vpn_fail_core_title to R.string.vpn_fail_core_body
        VpnFailure.UNKNOWN -> R.string.vpn_fail_unknown_title to R.string.vpn_fail_unknown_body
    }
    AppCard {
        Text(stringResource(title), fontWeight = FontWeight.Bold, color = danger)
        Spacer(Modifier.height(4.dp))
        Text(stringResource(body), style = MaterialTheme.typography.bodyMedium)
        // The detail is shown only when it is non-null, wrapped in the vpn_fail_detail format
        // string; an empty string still adds the row.
        error?.detail?.let {
            Spacer(Modifier.height(4.dp))
            ConnectionErrorDetail(stringResource(R.string.vpn_fail_detail, it))
        }
    }
}

@Composable
private fun ConnectionErrorDetail(detail: String) {
    // Long details are cut to three lines with an ellipsis, so the card's height stays bounded.
    Text(
        text = detail,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        maxLines = 3,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.fillMaxWidth(),
    )
}
