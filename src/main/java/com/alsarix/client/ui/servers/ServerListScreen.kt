/*
 * Shows every config from the view model with its ping and selection, plus the paste, ping-all,
 * auto-ping and category controls above the list. The screen collects the view model's flows,
 * derives the filtered list and the fast-server count, and turns each user action into a vm call.
 * The edit and QR dialogs are driven by two MutableState holders passed to the list content: a row
 * action sets a holder, the matching dialog at the bottom of this function appears, and clearing
 * the holder closes it. The cleanup dialog follows the view model's showCleanup flag, while the
 * filter and the new-category dialog are local state.
 */
package com.alsarix.client.ui.servers

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.core.AppConfig
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.EmptyState
import com.alsarix.client.ui.components.QrShareDialog
import com.alsarix.client.ui.theme.accent
import com.alsarix.client.ui.theme.onSurfaceMuted

/**
 * The server list ("configs"): every config with its ping, selection and row actions; ping all,
 * auto-ping, category filter, pasting links, and the edit, QR and remove-dead dialogs.
 */
@Composable
fun ServerListScreen(
    vm: ServerListViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    val profiles by vm.profiles.collectAsStateWithLifecycle()
    // selectedId, pings and configCategories stay State objects instead of being unwrapped with
    // by; they are passed as they are to the list content, and this function reads pings and
    // configCategories through .value.
    val selectedId = vm.selectedId.collectAsStateWithLifecycle()
    val pings = vm.pings.collectAsStateWithLifecycle()
    val isPinging by vm.isPinging.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    val autoPing by vm.autoPing.collectAsStateWithLifecycle()
    val autoPingMinutes by vm.autoPingMinutes.collectAsStateWithLifecycle()
    val configCategories = vm.configCategories.collectAsStateWithLifecycle()
    val customCategories by vm.customCategories.collectAsStateWithLifecycle()
    val showCleanup by vm.showCleanup.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // MutableState holders rather than delegated vars because the list content receives them and
    // sets them from row actions; a non-null value shows the matching dialog.
    val editProfile = remember { mutableStateOf<ProfileConfig?>(null) }
    val qrProfile = remember { mutableStateOf<ProfileConfig?>(null) }
    // null shows every config, otherwise only those of that category.
    var filter by remember { mutableStateOf<String?>(null) }
    var showNewCategory by remember { mutableStateOf(false) }
    var presetsOpen by remember { mutableStateOf(false) }

    // The built-in game category comes first, and distinct keeps only the first of any repeated
    // name, so a custom category named like the localized game label, or added twice, appears
    // once.
    val allCats = (listOf(stringResource(R.string.cat_game)) + customCategories).distinct()
    // A config's category is looked up by its raw link, or by its id when the link is blank; a
    // config with no entry never matches a named filter. Example: with filter "Game", a config
    // mapped to "Game" is shown and an uncategorised one is hidden.
    val shown = filter?.let { f -> profiles.filter { configCategories.value[it.rawLink.ifBlank { it.id }] == f } } ?: profiles
    // Counts configs with a ping from 1 to 299 ms, preferring the latest result in pings over the
    // stored it.ping; the range leaves out 0, the negative markers and 300 itself. It counts all
    // configs, not just the filtered ones.
    val fast = profiles.count { (pings.value[it.id] ?: it.ping) in 1 until 300 }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.configs_title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                if (fast > 0) {
                    Text(stringResource(R.string.configs_fast_count, fast), style = MaterialTheme.typography.bodySmall, color = accent)
                }
            }
            // Hands whatever text is on the clipboard, possibly empty, to addManualLink; any
            // checking or parsing of it is left to the view model.
            IconButton(onClick = { vm.addManualLink(clipboardText(context)) }) {
                Icon(Icons.Filled.ContentPaste, contentDescription = stringResource(R.string.paste_clipboard))
            }
            // Disabled while a ping run is in progress, so no second pingAll starts from here, and
            // when there are no configs.
            Button(onClick = { vm.pingAll() }, enabled = !isPinging && profiles.isNotEmpty()) {
                Text(stringResource(R.string.ping_all))
            }
        }

        // The view model's message stays on screen until the Close button calls clearMessage.
        message?.let {
            Spacer(Modifier.height(10.dp))
            AppCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(it, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                    TextButton(onClick = { vm.clearMessage() }) { Text(stringResource(R.string.close)) }
                }
            }
        }

        // Auto-ping: on/off and the interval presets.
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.auto_ping), fontWeight = FontWeight.SemiBold)
                Text(stringResource(R.string.auto_ping_sub), style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
            }
            Box {
                // The interval menu opens only while auto-ping is on.
                TextButton(onClick = { presetsOpen = true }, enabled = autoPing) {
                    Text("$autoPingMinutes ${stringResource(R.string.minutes_suffix)}")
                    Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
                }
                DropdownMenu(expanded = presetsOpen, onDismissRequest = { presetsOpen = false }) {
                    // Choosing a preset always passes true, so it also keeps auto-ping on with the
                    // new interval.
                    AppConfig.AUTO_PING_PRESETS.forEach { minutes ->
                        DropdownMenuItem(
                            text = { Text("$minutes ${stringResource(R.string.minutes_suffix)}") },
                            onClick = { presetsOpen = false; vm.setAutoPing(true, minutes) },
                        )
                    }
                }
            }
            // Toggling keeps the current interval and changes only the on/off flag.
            Switch(checked = autoPing, onCheckedChange = { vm.setAutoPing(it, autoPingMinutes) })
        }

        // Category filter chips, and a new category.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // All is the null filter; tapping a chip that is already selected keeps it selected
            // rather than clearing the filter.
            FilterChip(selected = filter == null, onClick = { filter = null }, label = { Text(stringResource(R.string.cat_all)) })
            allCats.forEach { cat ->
                FilterChip(selected = filter == cat, onClick = { filter = cat }, label = { Text(cat) })
            }
            IconButton(onClick = { showNewCategory = true }) {
                Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.cat_new))
            }
        }

        Spacer(Modifier.height(8.dp))
        // Tests profiles, not shown, so a filter that matches nothing gives an empty list instead
        // of the empty-state message.
        if (profiles.isEmpty()) {
            EmptyState(
                icon = Icons.Filled.Dns,
                title = stringResource(R.string.configs_empty_title),
                body = stringResource(R.string.configs_empty),
            )
        } else {
            // Built from the same filtered list as the key and content type below, so an index
            // means the same config in all three.
            val content = ServerListItemContent(shown, allCats, vm, selectedId, pings, configCategories, editProfile, qrProfile)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each item's key is its config id, taken by casting the item to ProfileConfig;
                // lazy list keys must be unique, so ids must not repeat within shown.
                items(
                    count = shown.size,
                    key = ServerListItemKey({ (it as ProfileConfig).id }, shown),
                    contentType = ServerListItemContentType(ServerListDefaultContentType, shown),
                ) { index -> content(this, index) }
            }
        }
    }

    // Saves against the original config id with the edited link and remark, then closes the
    // dialog.
    editProfile.value?.let { p ->
        EditConfigDialog(
            profile = p,
            onDismiss = { editProfile.value = null },
            onSave = { link, remark ->
                vm.updateProfile(p.id, link, remark)
                editProfile.value = null
            },
        )
    }

    // The QR encodes the config's raw link, titled with its display name.
    qrProfile.value?.let { p ->
        QrShareDialog(title = p.displayName, content = p.rawLink, onDismiss = { qrProfile.value = null })
    }

    // Confirm only calls cleanupDead, so the dialog closes when the view model clears showCleanup.
    if (showCleanup) {
        AlertDialog(
            onDismissRequest = { vm.dismissCleanup() },
            text = { Text(stringResource(R.string.clean_dead)) },
            confirmButton = { TextButton(onClick = { vm.cleanupDead() }) { Text(stringResource(R.string.clean_yes)) } },
            dismissButton = { TextButton(onClick = { vm.dismissCleanup() }) { Text(stringResource(R.string.clean_no)) } },
        )
    }

    // name is remembered inside the if, so it starts empty each time the dialog opens; Add stays
    // disabled while it is blank.
    if (showNewCategory) {
        var name by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showNewCategory = false },
            title = { Text(stringResource(R.string.cat_new)) },
            text = {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(R.string.cat_name_hint)) },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(onClick = { vm.addCategory(name); showNewCategory = false }, enabled = name.isNotBlank()) {
                    Text(stringResource(R.string.add))
                }
            },
            dismissButton = { TextButton(onClick = { showNewCategory = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/** Edit a config's name and link; saving re-parses the link. */
@Composable
private fun EditConfigDialog(profile: ProfileConfig, onDismiss: () -> Unit, onSave: (link: String, remark: String) -> Unit) {
    // Seeded from profile when the dialog first composes; the fields are not re-seeded while it
    // stays open.
    var remark by remember { mutableStateOf(profile.remark) }
    var link by remember { mutableStateOf(profile.rawLink) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.edit_config)) },
        text = {
            Column {
                OutlinedTextField(
                    value = remark,
                    onValueChange = { remark = it },
                    label = { Text(stringResource(R.string.config_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                // Unlike the name field this one is not single-line, so a long link wraps.
                OutlinedTextField(
                    value = link,
                    onValueChange = { link = it },
                    label = { Text(stringResource(R.string.config_link)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = { TextButton(onClick = { onSave(link, remark) }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/** The clipboard's first item as text ("" when there is none). */
private fun clipboardText(context: Context): String {
    // as? gives null instead of throwing when the service is not a ClipboardManager. coerceToText
    // also turns an item holding a URI or intent into text, and any null along the chain ends as
    // the empty string.
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    return cm?.primaryClip?.getItemAt(0)?.coerceToText(context)?.toString().orEmpty()
}
