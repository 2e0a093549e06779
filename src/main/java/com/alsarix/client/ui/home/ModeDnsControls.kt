/*
 * Compose controls that let the user pick a connection mode, a DNS server string and an MTU.
 * Current values come in as parameters and choices go back out through onSelect callbacks. The
 * composables keep only transient state, namely whether a menu or dialog is open and the text
 * typed into the custom field. ModeDnsRow puts the mode and DNS buttons side by side, DnsSelector
 * shows the DNS button alone, and MtuSelector is a dropdown over fixed sizes, all drawn with
 * PillButton. A DNS value is a comma-separated server string, and a blank string means automatic.
 */
package com.alsarix.client.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alsarix.client.R
import com.alsarix.client.data.model.ConnectionMode

private val dnsPresets = listOf(
    DnsPreset("شکن", "178.22.122.100,185.51.200.2"),
    DnsPreset("الکترو", "78.157.42.100,78.157.42.101"),
    DnsPreset("403", "10.202.10.202,10.202.10.102"),
    DnsPreset("بگذر", "185.55.226.26,185.55.225.25"),
    DnsPreset("رادار گیم", "10.202.10.10,10.202.10.11"),
    DnsPreset("Cloudflare", "1.1.1.1,1.0.0.1"),
    DnsPreset("Google", "8.8.8.8,8.8.4.4"),
)

// 0 selects the default MTU.
private val mtuPresets = listOf(0, 1500, 1400, 1280, 1200)

/**
 * The when covers every ConnectionMode entry with no else branch, so adding a mode stops
 * compilation until it gets an icon here and a label in modeLabel.
 */
fun modeIcon(mode: ConnectionMode): ImageVector = when (mode) {
    ConnectionMode.NORMAL -> Icons.Filled.Tune
    ConnectionMode.GAMING -> Icons.Filled.SportsEsports
    ConnectionMode.STREAMING -> Icons.Filled.Movie
    ConnectionMode.DOWNLOAD -> Icons.Filled.Download
}

@Composable
fun modeLabel(mode: ConnectionMode): String = when (mode) {
    ConnectionMode.NORMAL -> stringResource(R.string.mode_normal)
    ConnectionMode.GAMING -> stringResource(R.string.mode_gaming)
    ConnectionMode.STREAMING -> stringResource(R.string.mode_streaming)
    ConnectionMode.DOWNLOAD -> stringResource(R.string.mode_download)
}

@Composable
private fun dnsLabel(servers: String): String {
    if (servers.isBlank()) return stringResource(R.string.dns_auto)
    return dnsPresets.find { it.servers == servers }?.label ?: stringResource(R.string.dns_custom)
}

@Composable
fun ModeDnsRow(
    mode: ConnectionMode,
    dnsServers: String,
    onSelectMode: (ConnectionMode) -> Unit,
    onSelectDns: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both children take weight(1f), so the two pills split the row width equally whatever their
    // text length.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        ModeButton(mode = mode, onSelect = onSelectMode, modifier = Modifier.weight(1f))
        DnsButton(servers = dnsServers, onSelect = onSelectDns, modifier = Modifier.weight(1f))
    }
}

@Composable
private fun ModeButton(
    mode: ConnectionMode,
    onSelect: (ConnectionMode) -> Unit,
    modifier: Modifier,
) {
    // The open flag is local to this instance and starts closed each time the button enters
    // composition.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        PillButton(
            icon = modeIcon(mode),
            title = stringResource(R.string.mode_label),
            value = modeLabel(mode),
            onClick = { expanded = true },
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Menu items follow enum declaration order, and the check mark sits on the item equal
            // to the current mode. A click closes the menu first and then reports the item, so the
            // menu is shut even if the caller ignores the choice.
            ConnectionMode.entries.forEach { item ->
                DropdownMenuItem(
                    text = { Text(modeLabel(item)) },
                    leadingIcon = { Icon(modeIcon(item), null) },
                    trailingIcon = {
                        if (mode == item) {
                            Icon(Icons.Filled.Check, null,
                                tint = MaterialTheme.colorScheme.primary)
                        }
                    },
                    onClick = {
                        expanded = false
                        onSelect(item)
                    },
                )
            }
        }
    }
}

@Composable
private fun DnsButton(
    servers: String,
    onSelect: (String) -> Unit,
    modifier: Modifier,
) {
    // Only this flag is kept here, while the chosen servers remain owned by the caller through
    // servers and onSelect.
    var showDialog by remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        PillButton(
            icon = Icons.Filled.Dns,
            title = "DNS",
            value = dnsLabel(servers),
            onClick = { showDialog = true },
        )
    }
    // The dialog is composed only while the flag is set, so its remembered custom text is dropped
    // on close and seeded again from servers on the next open. A pick also closes the dialog
    // before it calls onSelect.
    if (showDialog) {
        DnsDialog(
            current = servers,
            onDismiss = { showDialog = false },
            onPick = { value ->
                showDialog = false
                onSelect(value)
            },
        )
    }
}

@Composable
private fun PillButton(
    icon: ImageVector,
    title: String,
    value: String,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable so that both the fill and the ripple follow the
    // rounded corners. padding comes after clickable, which makes the padded area tappable as
    // well.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon, contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Column {
            Text(title, style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1)
            // The value is cut to one ellipsized line because two pills share a row and a long
            // custom server list could otherwise push the layout taller.
            Text(value, style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
private fun DnsDialog(
    current: String,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
) {
    val isPreset = dnsPresets.any { it.servers == current }
    var custom by remember { mutableStateOf(if (!isPreset && current.isNotBlank()) current else "") }

    // The confirm slot holds only a close button. A choice takes effect immediately through the
    // rows or the save button, and closing without one leaves the value unchanged.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.dns_label)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.Start,
            ) {
                // The auto row sends the empty string, the same value that dnsLabel treats as
                // automatic.
                DnsOptionRow(
                    title = stringResource(R.string.dns_auto),
                    subtitle = "",
                    selected = current.isBlank(),
                    onClick = { onPick("") },
                )
                // Every preset row shows its raw server string as a subtitle and passes that exact
                // string on, so the saved value stays matchable on the next open.
                dnsPresets.forEach { preset ->
                    DnsOptionRow(
                        title = preset.label,
                        subtitle = preset.servers,
                        selected = current == preset.servers,
                        onClick = { onPick(preset.servers) },
                    )
                }
                Spacer(Modifier.height(10.dp))
                // Typing only updates local state, and nothing is reported until the save button
                // is pressed.
                OutlinedTextField(
                    value = custom,
                    onValueChange = { custom = it },
                    label = { Text(stringResource(R.string.dns_custom)) },
                    placeholder = { Text("8.8.8.8,8.8.4.4") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                // The text is trimmed at both ends but otherwise passed on as typed. The button is
                // disabled while the text is blank, whitespace included, so it can never send ""
                // and silently switch to automatic.
                Button(
                    onClick = { onPick(custom.trim()) },
                    enabled = custom.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.dns_save_custom)) }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("✕") }
        },
    )
}

@Composable
private fun DnsOptionRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Rows have no background of their own, and the clip exists only to round the ripple area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Medium, maxLines = 1)
            // The auto row passes an empty subtitle, so it shows a single line.
            if (subtitle.isNotBlank()) {
                Text(subtitle, style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        if (selected) {
            Icon(Icons.Filled.Check, null, tint = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
fun DnsSelector(
    current: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This reuses the same button and dialog as ModeDnsRow but stretches it to full width, with
    // its own independent dialog state.
    DnsButton(servers = current, onSelect = onSelect, modifier = modifier.fillMaxWidth())
}

@Composable
fun MtuSelector(mtu: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    var expanded by remember { mutableStateOf(false) }
    // Any value of 0 or below shows the default label, and 1400 shows "1400". A negative value
    // gets no check mark in the menu because no preset equals it.
    val label = if (mtu > 0) mtu.toString() else stringResource(R.string.mtu_default)
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        PillButton(
            icon = Icons.Filled.ArrowDropDown,
            title = "MTU",
            value = label,
            onClick = { expanded = true },
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The 0 preset is shown with the default label, and choosing it sends 0 to onSelect.
            // As in the mode menu, a click closes the menu before reporting the item.
            mtuPresets.forEach { item ->
                val itemLabel = if (item > 0) item.toString() else stringResource(R.string.mtu_default)
                DropdownMenuItem(
                    text = { Text(itemLabel) },
                    trailingIcon = {
                        if (mtu == item) {
                            Icon(Icons.Filled.Check, null,
                                tint = MaterialTheme.colorScheme.primary)
                        }
                    },
                    onClick = {
                        expanded = false
                        onSelect(item)
                    },
                )
            }
        }
    }
}
