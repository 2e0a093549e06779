/*
 * Draws one config card whose look comes from selected and ping, and turns every user action into
 * one of its callbacks, so it holds no data of its own. Its only state is three local flags: the
 * actions menu, the category menu opened from it, and the delete confirmation. Each menu item
 * closes its menu before calling back or opening the next step, and onRequestDelete runs only from
 * the dialog's Delete button.
 */
package com.alsarix.client.ui.servers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alsarix.client.R
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.ui.theme.accent
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.ui.theme.onSurfaceMuted
import com.alsarix.client.ui.theme.warning

/**
 * One config of the server list: tap selects it ([onSelect] with null); the menu edits it, shares
 * it as QR, moves it to a category ([onSelect] with the name, blank for none) and deletes it
 * after a confirmation. [ping]: ms, -1 unknown or in flight, -2 dead.
 */
@Composable
internal fun ServerRow(
    config: ProfileConfig,
    selected: Boolean,
    ping: Int,
    serverCategory: String?,
    allCategories: List<String>,
    onSelect: (String?) -> Unit,
    onPing: () -> Unit,
    onEdit: () -> Unit,
    onShowQr: () -> Unit,
    onRequestDelete: () -> Unit,
) {
    var menuOpen by remember { mutableStateOf(false) }
    var categoryMenuOpen by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }

    // A tap on the card outside its icon buttons calls onSelect(null); the icon buttons handle
    // their own clicks.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onSelect(null) },
        colors = CardDefaults.cardColors(
            containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
        ),
    ) {
        // No end padding, so the menu button sits at the card's right edge.
        Row(Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (selected) MaterialTheme.colorScheme.primary else onSurfaceMuted,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(config.displayName, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Upper-cased protocol, then the category when it is not null; for example "ws"
                // with category "Game" reads "WS · Game", and with no category just "WS".
                Text(
                    listOfNotNull(config.protocol.uppercase(), serverCategory).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = onSurfaceMuted,
                )
            }
            // A positive ping shows in ms, -2 shows the timeout text, and anything else, including
            // -1 and 0, shows a dash.
            Text(
                when {
                    ping > 0 -> "$ping ms"
                    ping == -2 -> stringResource(R.string.ping_timeout)
                    else -> "—"
                },
                style = MaterialTheme.typography.labelMedium,
                color = when {
                    // -2 uses danger, 1 to 299 accent, 300 and above warning, and 0 or any other
                    // negative the muted color; 120 is accent and 450 is warning. The 300 ms
                    // cutoff is the same one the list screen uses for its fast count.
                    ping == -2 -> danger
                    ping in 1 until 300 -> accent
                    ping >= 300 -> warning
                    else -> onSurfaceMuted
                },
            )
            // The row does no pinging itself; it shows a new value only when the caller passes a
            // different ping.
            IconButton(onClick = onPing) {
                Icon(Icons.Filled.NetworkCheck, contentDescription = stringResource(R.string.ping))
            }
            Box {
                IconButton(onClick = { menuOpen = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.config_actions))
                }
                // Every item closes this menu first, so the follow-up (a callback, the category
                // menu or the confirmation) starts with it gone.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(text = { Text(stringResource(R.string.edit)) }, onClick = { menuOpen = false; onEdit() })
                    DropdownMenuItem(text = { Text(stringResource(R.string.share)) }, onClick = { menuOpen = false; onShowQr() })
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.cat_assign)) },
                        onClick = { menuOpen = false; categoryMenuOpen = true },
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.delete)) },
                        onClick = { menuOpen = false; confirmDelete = true },
                    )
                }
                // Anchored in the same Box, so it opens where the actions menu was. None sends an
                // empty string, meaning no category; a name sends that name.
                DropdownMenu(expanded = categoryMenuOpen, onDismissRequest = { categoryMenuOpen = false }) {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.cat_none)) },
                        onClick = { categoryMenuOpen = false; onSelect("") },
                    )
                    allCategories.forEach { category ->
                        DropdownMenuItem(
                            text = { Text(category) },
                            onClick = { categoryMenuOpen = false; onSelect(category) },
                        )
                    }
                }
            }
        }
    }

    // Titled with the config's name; Delete lowers the flag before calling onRequestDelete, so the
    // dialog is gone whatever the callback does.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(config.displayName) },
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; onRequestDelete() }) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
