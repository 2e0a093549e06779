package com.alsarix.client.ui.support

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.SupportTicket
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.navigation.openUrl
import com.alsarix.client.ui.theme.danger

/** Support tickets: the filtered list, a new-ticket composer and a ticket's thread with its reply box. */
@Composable
fun SupportScreen(model: SupportViewModel = viewModel(factory = AppViewModelProvider.Factory)) {
    val ui by model.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val refresh = remember(model) { RefreshTickets(model) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        val open = ui.openTicket
        when {
            open != null -> {
                TextButton(model::closeThread) { Text(stringResource(R.string.common_back)) }
                Text(open.subject, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(listOfNotNull(open.number, ticketStatusLabel(open.status)).joinToString(" · "))
                if (open.messages.isEmpty()) Text(stringResource(R.string.support_loading_thread))
                open.messages.forEach { m ->
                    AppCard {
                        Text(
                            stringResource(if (m.fromStore) R.string.support_from_staff else R.string.support_from_you),
                            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium,
                        )
                        Text(m.body)
                    }
                }
                ui.error?.let { Text(it, color = danger) }
                if (open.status in CLOSED_STATUSES) {
                    Text(stringResource(R.string.support_closed_notice))
                } else {
                    OutlinedTextField(
                        ui.reply, model::onReply, Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.support_reply_hint)) },
                    )
                    Button(model::sendReply, enabled = ui.canReply) { Text(stringResource(R.string.support_send)) }
                }
            }
            ui.isComposing -> {
                Text(stringResource(R.string.support_new), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                OutlinedTextField(ui.subject, model::onSubject, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.support_subject)) }, singleLine = true)
                OutlinedTextField(ui.message, model::onMessage, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.support_message)) }, minLines = 3)
                ui.error?.let { Text(it, color = danger) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(model::send, enabled = ui.canSendNew) { Text(stringResource(R.string.support_send)) }
                    TextButton(model::cancelComposing) { Text(stringResource(R.string.store_cancel)) }
                }
            }
            else -> {
                Text(stringResource(R.string.support_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.support_subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(model::startComposing) { Text(stringResource(R.string.support_new)) }
                    ui.store?.supportTelegram?.let { handle ->
                        OutlinedButton({ openTelegram(context, handle) }) { Text(stringResource(R.string.support_telegram)) }
                    }
                }
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    TicketBucket.entries.forEach { bucket ->
                        FilterChip(
                            selected = ui.bucket == bucket,
                            onClick = { model.selectBucket(bucket) },
                            label = { Text("${stringResource(bucket.labelRes)} (${ui.countOf(bucket)})") },
                        )
                    }
                }
                when {
                    ui.isLoading && ui.tickets.isEmpty() -> CircularProgressIndicator()
                    ui.error != null -> {
                        Text(ui.error!!, color = danger)
                        OutlinedButton(refresh) { Text(stringResource(R.string.common_retry)) }
                    }
                    ui.visibleTickets.isEmpty() -> Text(stringResource(R.string.support_empty))
                    else -> ui.visibleTickets.forEach { ticket -> TicketRow(ticket) { model.open(ticket) } }
                }
            }
        }
    }
}

/** One ticket of a list: subject, number and status; tapping opens it. */
@Composable
fun TicketRow(ticket: SupportTicket, onClick: () -> Unit) {
    AppCard(Modifier.clickable(onClick = onClick)) {
        Text(ticket.subject, fontWeight = FontWeight.SemiBold)
        Text(
            listOfNotNull(ticket.number, ticketStatusLabel(ticket.status)).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** The user-facing name of a ticket status; an unknown status shows as sent. */
@Composable
fun ticketStatusLabel(status: String): String = when (status) {
    "OPEN" -> stringResource(R.string.status_open)
    "PENDING_STAFF" -> stringResource(R.string.status_pending_staff)
    "PENDING_USER" -> stringResource(R.string.status_pending_user)
    "RESOLVED" -> stringResource(R.string.status_resolved)
    "CLOSED" -> stringResource(R.string.status_closed)
    else -> status
}

private val TicketBucket.labelRes: Int
    get() = when (this) {
        TicketBucket.ALL -> R.string.support_cat_all
        TicketBucket.OPEN -> R.string.support_cat_open
        TicketBucket.ANSWERED -> R.string.support_cat_answered
        TicketBucket.CLOSED -> R.string.support_cat_closed
    }

/** Opens a Telegram handle ("@name") or link in whatever app handles it; nothing happens when none does. */
fun openTelegram(context: Context, handle: String) =
    openUrl(context, if (handle.startsWith("http")) handle else "https://t.me/${handle.removePrefix("@")}")
