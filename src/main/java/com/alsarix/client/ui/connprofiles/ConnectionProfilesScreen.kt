/*
 * Lists saved connection profiles and lets the user save the current settings under a name, apply
 * a profile or delete one, each through the view model. Two flows are read from
 * ConnectionProfilesViewModel: the profile list, and the name of the profile last applied. That
 * name shows as a notice until dismissApplied clears it. A local flag opens a naming dialog whose
 * confirm button calls saveCurrent. ProfileItem summarises each profile in one muted line and
 * forwards its apply and delete taps.
 */
package com.alsarix.client.ui.connprofiles

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmarks
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.ConnectionProfile
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.EmptyState
import com.alsarix.client.ui.home.modeLabel
import com.alsarix.client.ui.theme.accent
import com.alsarix.client.ui.theme.onSurfaceMuted

/** Named sets of connection settings: save the current ones, apply or delete a saved one. */
@Composable
fun ConnectionProfilesScreen(
    vm: ConnectionProfilesViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // Both flows are collected with lifecycle awareness, so collection stops while the screen is
    // below STARTED.
    val profiles by vm.profiles.collectAsStateWithLifecycle()
    val justApplied by vm.justApplied.collectAsStateWithLifecycle()
    // Kept in remember rather than in the view model, so an open save dialog is lost when the
    // screen leaves composition or is recreated.
    var showSave by remember { mutableStateOf(false) }

    // Every section is an item of one lazy list, so the header, notice and save card scroll
    // together with the profiles.
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Spacer(Modifier.height(4.dp))
            Text(stringResource(R.string.connprofiles_title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.connprofiles_subtitle), style = MaterialTheme.typography.bodyMedium, color = onSurfaceMuted)
        }
        // The applied notice exists as a list item only while justApplied is non-null; its close
        // button clears it through the view model.
        justApplied?.let { name ->
            item {
                AppCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.connprofiles_applied, name), color = accent, modifier = Modifier.weight(1f))
                        TextButton(onClick = { vm.dismissApplied() }) { Text(stringResource(R.string.close)) }
                    }
                }
            }
        }
        item {
            AppCard {
                Text(stringResource(R.string.connprofiles_save_desc), style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
                Spacer(Modifier.height(8.dp))
                Button(onClick = { showSave = true }) { Text(stringResource(R.string.connprofiles_save)) }
            }
        }
        // An empty list shows a single empty-state item. The save card above stays in both cases,
        // so the first profile can still be created.
        if (profiles.isEmpty()) {
            item {
                EmptyState(
                    icon = Icons.Filled.Bookmarks,
                    title = stringResource(R.string.connprofiles_empty_title),
                    body = stringResource(R.string.connprofiles_empty),
                )
            }
        } else {
            // Rows are keyed by profile id so they keep their identity across deletes; a duplicate
            // id would make the lazy list throw.
            items(profiles, key = { it.id }) { p ->
                ProfileItem(p, onApply = { vm.apply(p) }, onDelete = { vm.delete(p.id) })
            }
        }
    }

    if (showSave) {
        // Declared inside the if, so the typed name starts empty each time the dialog opens.
        var name by remember { mutableStateOf("") }
        // Confirm is disabled while the name is blank, and the dialog closes right after
        // saveCurrent is called. Cancel and an outside tap close it without saving.
        AlertDialog(
            onDismissRequest = { showSave = false },
            title = { Text(stringResource(R.string.connprofiles_save_title)) },
            text = {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(R.string.connprofiles_name)) },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(onClick = { vm.saveCurrent(name); showSave = false }, enabled = name.isNotBlank()) {
                    Text(stringResource(R.string.save))
                }
            },
            dismissButton = { TextButton(onClick = { showSave = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/**
 * One saved-profile card: the bold name, a dot-separated summary line, and delete and apply
 * buttons at the trailing end.
 */
@Composable
private fun ProfileItem(p: ConnectionProfile, onApply: () -> Unit, onDelete: () -> Unit) {
    AppCard {
        Text(p.name, fontWeight = FontWeight.SemiBold)
        // listOfNotNull drops the parts that are absent. A blank DNS value shows the auto-DNS
        // string, an MTU of 0 or below is left out, and an empty app list is left out. For
        // example, set DNS, MTU 1400 and no apps read as mode · DNS · MTU 1400.
        Text(
            listOfNotNull(
                modeLabel(p.mode),
                p.dnsServers.ifBlank { stringResource(R.string.dns_auto) },
                if (p.customMtu > 0) "MTU ${p.customMtu}" else null,
                if (p.allowedApps.isNotEmpty()) stringResource(R.string.connprofiles_apps, p.allowedApps.size) else null,
            ).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = onSurfaceMuted,
        )
        Row {
            // The spacer takes all the spare width so both buttons sit at the trailing end, with
            // delete before apply.
            Spacer(Modifier.weight(1f))
            TextButton(onClick = onDelete) { Text(stringResource(R.string.connprofiles_delete)) }
            TextButton(onClick = onApply) { Text(stringResource(R.string.connprofiles_apply)) }
        }
    }
}
