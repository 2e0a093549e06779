/*
 * Two modal dialogs driven by view-model state. Each collects its model's flow with lifecycle
 * awareness and returns without drawing anything until there is something to show. The welcome
 * gift dialog lists only the parts of the gift that are present, lets the coupon code be selected
 * or copied, and warns when the coupon is about to run out. The announcement dialog shows its text
 * as selectable and adds one open-link button per link found in the body. In both dialogs, an
 * outside tap and the close button use the same dismiss handler built from the model.
 */
package com.alsarix.client.ui.navigation

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.announce.AnnouncementViewModel
import com.alsarix.client.util.AnnouncementActions
import com.alsarix.client.util.Formatters

/** The welcome gift of a new account (points, wallet credit, coupon), shown until dismissed. */
@Composable
internal fun WelcomeGiftDialog(model: WelcomeGiftViewModel = viewModel(factory = AppViewModelProvider.Factory)) {
    val gift by model.gift.collectAsStateWithLifecycle()
    // When there is no gift, or hasAnything is false, the early return means no dialog is composed
    // at all. A later emission of a gift recomposes and brings the dialog up.
    val g = gift?.takeIf { it.hasAnything } ?: return
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Built once and passed to both onDismissRequest and the close button, so both paths dismiss
    // the same way.
    val dismiss = WelcomeGiftDismiss(model)
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text(g.title) },
        text = {
            Column {
                Text(g.body)
                Spacer(Modifier.height(8.dp))
                // The points and wallet lines appear only when their value is positive. Points are
                // widened to Long so both go through the same grouping formatter.
                if (g.points > 0) Text(stringResource(R.string.welcome_gift_points, Formatters.grouped(g.points.toLong())), fontWeight = FontWeight.SemiBold)
                if (g.walletToman > 0) Text(stringResource(R.string.welcome_gift_wallet, Formatters.grouped(g.walletToman)), fontWeight = FontWeight.SemiBold)
                g.couponCode?.let { code ->
                    Text(stringResource(R.string.welcome_gift_coupon, Formatters.grouped(g.couponToman)), fontWeight = FontWeight.SemiBold)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.welcome_gift_code_label) + ": ")
                        SelectionContainer { Text(code, fontWeight = FontWeight.Bold) }
                        // Copies the raw code, not the label, and confirms with a short toast,
                        // because the clipboard change is otherwise invisible.
                        TextButton(onClick = {
                            clipboard.setText(AnnotatedString(code))
                            Toast.makeText(context, R.string.welcome_gift_copied, Toast.LENGTH_SHORT).show()
                        }) { Text(stringResource(R.string.welcome_gift_copy)) }
                    }
                    // An expiry that cannot be formatted is shown as the raw ISO string. A null
                    // day count becomes Int.MAX_VALUE, so no warning appears. A count of 1, 0 or
                    // below shows the last-chance line in the error colour.
                    g.couponExpiresAt?.let { iso ->
                        Text(stringResource(R.string.welcome_gift_expires, Formatters.isoDateTime(iso) ?: iso), style = MaterialTheme.typography.bodySmall)
                        // The last day before the coupon runs out.
                        if ((Formatters.daysUntil(iso) ?: Int.MAX_VALUE) <= 1) {
                            Text(stringResource(R.string.welcome_gift_last_chance), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = dismiss) { Text(stringResource(R.string.welcome_gift_close)) } },
    )
}

/** The store announcement, with buttons for the links in its text; its codes can be selected. */
@Composable
internal fun AnnouncementDialog(model: AnnouncementViewModel = viewModel(factory = AppViewModelProvider.Factory)) {
    val ui by model.ui.collectAsStateWithLifecycle()
    val ann = ui.announcement
    // The dialog needs both the open flag and a loaded announcement. An announcement that exists
    // but is not open draws nothing.
    if (!ui.isOpen || ann == null) return
    val context = LocalContext.current
    val dismiss = AnnouncementDismissFunction(model)
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text(ann.title.ifBlank { stringResource(R.string.announce_title) }) },
        text = {
            Column {
                SelectionContainer { Text(ann.body) }
                // Each link found in the body gets its own button. All of these buttons share one
                // label, so they are told apart only by their order.
                for (link in AnnouncementActions.links(ann.body)) {
                    TextButton(onClick = { openUrl(context, link) }) { Text(stringResource(R.string.announce_open_link)) }
                }
            }
        },
        confirmButton = { TextButton(onClick = dismiss) { CloseButtonText() } },
    )
}
