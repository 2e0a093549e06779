/*
 * Renders the subscription list screen, reading the list, busy flag, status message and
 * auto-update settings from the view model as lifecycle-aware state. New entries arrive three
 * ways: a QR scan, the clipboard, or the add dialog. All three go to the view model. Each card can
 * share its URL as a QR code, refresh it or delete it by id. Dialog visibility, the QR target and
 * the interval menu are local UI state. Every data change is delegated to the view model.
 */
package com.alsarix.client.ui.subscription

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.alsarix.client.ui.servers.QrScanActivity
import com.alsarix.client.core.AppConfig
import com.alsarix.client.data.model.Subscription
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.QrShareDialog
import com.alsarix.client.ui.components.UsageBar
import com.alsarix.client.ui.theme.onSurfaceMuted
import com.alsarix.client.util.Formatters
import com.alsarix.client.R

/**
 * Composable entry point; when no view model is passed, one is obtained through the app's factory,
 * so callers normally pass nothing.
 */
@Composable
fun SubscriptionScreen(
    model: SubscriptionViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // These flows are collected only while the lifecycle is at least STARTED, so the screen stops
    // observing when it is in the background.
    val subs by model.subscriptions.collectAsStateWithLifecycle()
    val working by model.isWorking.collectAsStateWithLifecycle()
    val message by model.message.collectAsStateWithLifecycle()
    val autoUpdate by model.autoUpdate.collectAsStateWithLifecycle()
    val updateHours by model.updateHours.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Held with remember, not rememberSaveable, so these survive recomposition but reset when the
    // activity is recreated.
    var showAddDialog by remember { mutableStateOf(false) }
    // A non-null value means the QR share dialog is open for that subscription; setting it back to
    // null closes it.
    var qrFor by remember { mutableStateOf<Subscription?>(null) }
    var intervalMenuOpen by remember { mutableStateOf(false) }

    // Scan a QR code and import its contents.
    val scanLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.let { model.addFromText(it) }
    }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Top) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text(
                stringResource(R.string.subscriptions),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // The weighted spacer takes all free width, pushing the progress indicator and buttons
            // to the right edge.
            Spacer(Modifier.weight(1f))
            if (working) CircularProgressIndicator(Modifier.height(20.dp), strokeWidth = 2.dp)
            // The scan result comes back through scanLauncher, which passes non-null contents to
            // addFromText; a cancelled scan yields null and nothing is imported.
            IconButton(onClick = { launchScan(scanLauncher, context) }) {
                Icon(Icons.Filled.QrCodeScanner, contentDescription = "Scan QR")
            }
            // The clipboard is read at click time, and the text goes to the same addFromText path
            // as a scanned code.
            IconButton(onClick = { pasteFromClipboard(context, model) }) {
                Icon(Icons.Filled.ContentPaste, contentDescription = "Paste clipboard")
            }
            Button(onClick = { showAddDialog = true }) {
                Icon(Icons.Filled.Add, contentDescription = "Add")
            }
        }

        // The card appears only while the view model exposes a non-null message.
        message?.let {
            Spacer(Modifier.height(10.dp))
            AppCard { Text(it, style = MaterialTheme.typography.bodyMedium) }
        }

        Spacer(Modifier.height(12.dp))
        // Auto-update toggle and interval.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(start = 12.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.Autorenew,
                contentDescription = null,
                tint = if (autoUpdate) MaterialTheme.colorScheme.primary else onSurfaceMuted,
                modifier = Modifier.height(18.dp),
            )
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.sub_auto_update), style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.weight(1f))
            Box {
                // Disabled while auto-update is off, so the interval menu cannot open, yet the
                // label still shows the stored hours.
                TextButton(onClick = { intervalMenuOpen = true }, enabled = autoUpdate) {
                    Text(stringResource(R.string.sub_every_hours, updateHours))
                    Icon(Icons.Filled.ArrowDropDown, contentDescription = null, modifier = Modifier.height(18.dp))
                }
                DropdownMenu(
                    expanded = intervalMenuOpen,
                    onDismissRequest = { intervalMenuOpen = false },
                ) {
                    // One item per preset in AppConfig; choosing one closes the menu first, then
                    // stores the new interval through the view model.
                    AppConfig.SUB_UPDATE_PRESETS.forEach { hours ->
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.sub_every_hours, hours)) },
                            onClick = {
                                intervalMenuOpen = false
                                model.setUpdateHours(hours)
                            },
                        )
                    }
                }
            }
            // Controlled switch: it shows the autoUpdate flow's value and only moves once the view
            // model emits the new value.
            Switch(
                checked = autoUpdate,
                onCheckedChange = { model.setAutoUpdate(it) },
            )
        }

        Spacer(Modifier.height(12.dp))
        // An empty list shows a hint instead of an empty LazyColumn.
        if (subs.isEmpty()) {
            Text(
                stringResource(R.string.sub_empty_hint),
                color = onSurfaceMuted,
                modifier = Modifier.padding(top = 24.dp),
            )
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Items are keyed by id, so rows keep their identity when the list changes;
                // LazyColumn rejects duplicate keys, so ids must be unique.
                items(subs, key = { it.id }) { sub ->
                    SubscriptionItem(
                        sub = sub,
                        onUpdate = { model.update(sub.id) },
                        onShowQr = { qrFor = sub },
                        onDelete = { model.remove(sub.id) },
                    )
                }
            }
        }
    }

    // Either add path closes the dialog right after handing the input to the view model;
    // dismissing discards the typed text.
    if (showAddDialog) {
        AddDialog(
            onDismiss = { showAddDialog = false },
            onAddSubscription = { url, name ->
                model.addSubscription(url, name)
                showAddDialog = false
            },
            onAddConfig = { link ->
                model.addManualLink(link)
                showAddDialog = false
            },
        )
    }

    // Encodes the subscription URL, not its servers, with the name as the dialog title.
    qrFor?.let { sub ->
        QrShareDialog(title = sub.name, content = sub.url, onDismiss = { qrFor = null })
    }
}

/**
 * One card per subscription: name, server count, action buttons and, when the provider reported
 * it, usage and expiry; the callbacks already carry this subscription's id.
 */
@Composable
private fun SubscriptionItem(
    sub: Subscription,
    onUpdate: () -> Unit,
    onShowQr: () -> Unit,
    onDelete: () -> Unit,
) {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(sub.name, fontWeight = FontWeight.SemiBold, maxLines = 1)
                Text(
                    stringResource(R.string.sub_servers, sub.profileCount),
                    style = MaterialTheme.typography.bodySmall,
                    color = onSurfaceMuted,
                )
            }
            IconButton(onClick = onShowQr) { Icon(Icons.Filled.QrCode2, contentDescription = "Share QR") }
            IconButton(onClick = onUpdate) { Icon(Icons.Filled.Refresh, contentDescription = "Update") }
            IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = "Delete") }
        }
        // The usage block is shown only when userInfo is present.
        sub.userInfo?.let { info ->
            Spacer(Modifier.height(8.dp))
            // A total of zero or less means no limit, so e.g. total 0 renders "of ∞" while used
            // still shows the formatted byte count.
            val total = if (info.total > 0) Formatters.bytes(info.total) else "∞"
            UsageBar(
                fraction = info.usedFraction,
                left = "Used ${Formatters.bytes(info.used)}",
                right = "of $total",
            )
            // Expiry is shown only for a positive value; zero or less hides the line.
            if (info.expire > 0) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Expires ${Formatters.expiry(info.expire)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = onSurfaceMuted,
                )
            }
        }
    }
}

/**
 * Lets the user add either a subscription URL with an optional name or a single config link; the
 * trimmed input's case-insensitive "http" prefix picks the callback.
 */
@Composable
private fun AddDialog(
    onDismiss: () -> Unit,
    onAddSubscription: (url: String, name: String) -> Unit,
    onAddConfig: (link: String) -> Unit,
) {
    // Both fields start empty each time the dialog enters composition, since this remember state
    // belongs to the dialog.
    var value by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    // A config link (any non-empty input that does not start with "http") hides the name field and
    // switches the button label, matching how the button imports it; recomputed on every keystroke.
    val looksLikeLink = value.trim().let { it.isNotEmpty() && !it.startsWith("http", ignoreCase = true) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.sub_add_title)) },
        text = {
            Column {
                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                    label = { Text("Subscription URL or config link") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // When hidden, any name typed earlier is kept in state but never sent, because
                // onAddConfig takes only the link.
                if (!looksLikeLink) {
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text(stringResource(R.string.sub_name_optional)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = value.isNotBlank(),
                onClick = {
                    val trimmed = value.trim()
                    if (trimmed.startsWith("http", ignoreCase = true)) {
                        onAddSubscription(trimmed, name.trim())
                    } else {
                        onAddConfig(trimmed)
                    }
                },
            ) { Text(if (looksLikeLink) "Import config" else stringResource(R.string.sub_add)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/**
 * Starts the scanner limited to QR codes, with a localized prompt, no beep and rotation allowed;
 * the result goes to the launcher's callback in SubscriptionScreen.
 */
private fun launchScan(launcher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>, context: Context) {
    launcher.launch(
        ScanOptions().apply {
            setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            setPrompt(context.getString(R.string.sub_scan_prompt))
            setBeepEnabled(false)
            setOrientationLocked(false)
            // The app's own scanner screen (frame, prompt, cancel) captures the code.
            setCaptureActivity(QrScanActivity::class.java)
        },
    )
}

private fun pasteFromClipboard(context: Context, model: SubscriptionViewModel) {
    // The safe cast yields null if the service is not a ClipboardManager, which leads to empty
    // text below.
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // Only the first clip item is read; coerceToText turns non-text items such as URIs into text,
    // and a missing clip, item or text becomes "".
    val text = cm?.primaryClip?.getItemAt(0)?.coerceToText(context)?.toString().orEmpty()
    // Empty text is still passed on; the view model decides what to do with it.
    model.addFromText(text)
}
