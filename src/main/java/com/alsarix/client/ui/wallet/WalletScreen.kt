package com.alsarix.client.ui.wallet

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.WalletEntry
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.LabeledValue
import com.alsarix.client.ui.components.toman
import com.alsarix.client.ui.store.PaymentInstructionsCard
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/** The wallet: balance, totals, a pending top-up, the history, and the top-up flow (amount, transfer, receipt). */
@Composable
fun WalletScreen(model: WalletViewModel = viewModel(factory = AppViewModelProvider.Factory)) {
    val ui by model.ui.collectAsStateWithLifecycle()
    val pickReceipt = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(model::onReceiptPicked)
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.wallet_title), Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            IconButton(remember(model) { OverviewRefreshAction(model) }, enabled = !ui.isLoading) {
                Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.free_refresh))
            }
        }
        when (ui.step) {
            TopUpStep.NONE -> Overview(ui, model)
            TopUpStep.AMOUNT -> {
                OutlinedTextField(
                    ui.amountToman, model::onAmount, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.wallet_amount)) },
                    supportingText = { Text(stringResource(R.string.wallet_amount_hint)) },
                    visualTransformation = GroupedDigits,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                ui.error?.let { Text(it, color = danger) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(model::requestTopUp, enabled = ui.amountValid && !ui.isSubmitting) { Text(stringResource(R.string.wallet_continue)) }
                    TextButton(model::cancelTopUp) { Text(stringResource(R.string.store_cancel)) }
                }
            }
            TopUpStep.TRANSFER -> {
                ui.instructions?.let { PaymentInstructionsCard(it) }
                OutlinedButton({ pickReceipt.launch("image/*") }) { TransferStepButtonContent(ui) }
                OutlinedTextField(
                    ui.trackingNumber, remember(model) { TrackingNumberAction(model) }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.pay_tracking)) }, singleLine = true,
                )
                ui.error?.let { Text(it, color = danger) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(model::sendReceipt, enabled = ui.canSendReceipt) { Text(stringResource(R.string.wallet_send_receipt)) }
                    TextButton(model::cancelTopUp) { Text(stringResource(R.string.store_cancel)) }
                }
            }
            TopUpStep.DONE -> {
                Text(stringResource(R.string.pay_done_title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.pay_done_desc))
                Button(model::finish) { Text(stringResource(R.string.common_ok)) }
            }
        }
    }
}

@Composable
private fun Overview(ui: WalletUiState, model: WalletViewModel) {
    val wallet = ui.wallet
    if (wallet == null) {
        if (ui.isLoading) CircularProgressIndicator()
        ui.error?.let { Text(it, color = danger) }
        return
    }
    AppCard {
        Text(stringResource(R.string.wallet_balance), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(toman(wallet.balanceMinor), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        LabeledValue(stringResource(R.string.wallet_topped_up), toman(wallet.totalToppedUpMinor))
        LabeledValue(stringResource(R.string.wallet_spent), toman(wallet.totalSpentMinor))
    }
    ui.error?.let { Text(it, color = danger) }
    wallet.pendingTopUp?.let { pending ->
        AppCard {
            Text(stringResource(R.string.wallet_pending_title), fontWeight = FontWeight.SemiBold)
            if (pending.awaitingReceipt) {
                Text(stringResource(R.string.wallet_pending_receipt, toman(pending.amountMinor)))
                Button(model::resumePendingTopUp, enabled = !ui.isSubmitting) { Text(stringResource(R.string.wallet_send_receipt)) }
            } else {
                Text(stringResource(R.string.wallet_pending_review, toman(pending.amountMinor)))
            }
        }
    }
    Button(model::startTopUp, Modifier.fillMaxWidth()) { Text(stringResource(R.string.wallet_topup)) }
    Text(stringResource(R.string.wallet_history), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    if (wallet.transactions.isEmpty()) {
        Text(stringResource(R.string.wallet_empty_title), fontWeight = FontWeight.SemiBold)
        Text(stringResource(R.string.wallet_empty))
    }
    wallet.transactions.forEach { EntryRow(it) }
}

@Composable
private fun EntryRow(entry: WalletEntry) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(entry.description ?: stringResource(entry.kindRes))
            Formatters.isoDateTime(entry.createdAt)?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
        }
        Text(
            (if (entry.isCredit) "+" else "−") + toman(entry.amountMinor),
            color = if (entry.isCredit) MaterialTheme.colorScheme.primary else danger,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

private val WalletEntry.kindRes: Int
    get() = when (kind.uppercase()) {
        "TOPUP", "TOP_UP" -> R.string.wallet_kind_topup
        "PURCHASE" -> R.string.wallet_kind_purchase
        "REFUND" -> R.string.wallet_kind_refund
        "BONUS" -> R.string.wallet_kind_bonus
        else -> R.string.wallet_kind_adjustment
    }
