/*
 * Renders the community section as a single screen that switches among a loading spinner, an error
 * with retry, a rules gate, the room list and an open room. The branch depends on the view model's
 * state and on a locally remembered open room. Polling is switched on and off by whether the room
 * list is the visible branch. The settings dialog and the member profile dialog are drawn after
 * that switch, so they overlay whichever branch is showing. The profile dialog is driven by the
 * view model's viewingName.
 */
package com.alsarix.client.ui.community

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.CommunityMember
import com.alsarix.client.data.model.CommunityRoom
import com.alsarix.client.data.model.WornCosmetic
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.CosmeticSkinBox
import com.alsarix.client.ui.components.SkinStyle
import com.alsarix.client.ui.components.parseHexColor
import com.alsarix.client.ui.theme.accent
import com.alsarix.client.ui.theme.danger

/**
 * openRoom and showSettings live only in this composable through remember, not in the view model,
 * so they survive recomposition but not a configuration change. Every action other than opening a
 * room or the settings dialog is forwarded to the view model.
 */
@Composable
fun CommunityScreen(
    onSupportClick: () -> Unit = {},
    onGameClick: (String) -> Unit = {},
    model: CommunityViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    val ui by model.ui.collectAsStateWithLifecycle()
    val s = ui.state
    var openRoom by remember { mutableStateOf<CommunityRoom?>(null) }
    var showSettings by remember { mutableStateOf(false) }

    // Пока открыт список комнат — поллинг включён, внутри комнаты — выключен.
    DisposableEffect(openRoom == null, s?.accepted) {
        // The effect is keyed on whether a room is open and on s?.accepted. After a successful
        // join flips accepted from false to true, the effect restarts and polling begins without
        // leaving the screen.
        if (openRoom == null) model.startPolling() else model.stopPolling()
        // On each key change the previous onDispose stops polling before the new body runs, so a
        // restart is always stop then start. Leaving the screen also stops it.
        onDispose { model.stopPolling() }
    }

    when {
        // The spinner fills the screen only while nothing has loaded yet. Once a state exists,
        // later loads keep the old content on screen.
        ui.isLoading && s == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // Reached when there is no state and no load in progress, which is the failed first load.
        // Retry calls refresh.
        s == null -> ErrorState(ui.error, model::refresh)
        // Either condition keeps the user in the gate: a member who accepted the rules but still
        // needs a name sees it again.
        !s.accepted || s.needsName -> RulesGate(ui, model)
        openRoom == null -> RoomList(
            ui = ui,
            onOpenRoom = { openRoom = it },
            onToggleMute = model::toggleMute,
            onSetSort = model::setSort,
            onMove = model::moveRoom,
            onOpenSettings = { showSettings = true },
            onPlayGame = onGameClick,
        )
        else -> {
            // The delegated var is copied into a local because Compose state delegates cannot be
            // smart-cast from the null check in the branch above.
            val room = openRoom!!
            // Системная «назад» из комнаты возвращает в список комнат
            // и обновляет его свежим снимком.
            BackHandler {
                // Mirrors onBack below. The handler is only registered while this branch is
                // composed, so back from the room list is left to the system.
                openRoom = null
                model.refreshRooms()
            }
            RoomScreen(
                room = room,
                state = s,
                onBack = {
                    openRoom = null
                    model.refreshRooms()
                },
                onOpenProfile = model::openMember,
                onSupport = onSupportClick,
            )
        }
    }

    // Only RoomList's settings callback sets this flag, but the dialog is drawn outside the when
    // and would stay up if the branch changed.
    if (showSettings) {
        CommunitySettingsDialog(
            ui = ui,
            onPresence = model::setPresenceVisible,
            onUnblock = model::toggleBlock,
            onDismiss = { showSettings = false },
        )
    }

    // Профиль участника, выбранного по нику.
    ui.viewingName?.let { name ->
        val blocked = name in ui.blockedNames
        // blocked is derived from the name alone, so it is known even while member is still null
        // (not yet loaded or failed). tierCount falls back to 0 when there is no state.
        MemberProfileDialog(
            name = name,
            member = ui.viewing,
            blocked = blocked,
            onToggleBlock = { model.toggleBlock(name) },
            tierCount = s?.rankTiers?.size ?: 0,
            error = ui.viewingError,
            onDismiss = model::dismissMember,
        )
    }
}

/**
 * Настройки сообщества: видимость присутствия и список скрытых
 * (заблокированных) участников с возможностью разблокировать.
 */
@Composable
private fun CommunitySettingsDialog(
    ui: CommunityUiState,
    onPresence: (Boolean) -> Unit,
    onUnblock: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.common_close)) } },
        title = { Text(stringResource(R.string.community_settings)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(R.string.community_presence_title), style = MaterialTheme.typography.bodyLarge)
                        Text(
                            stringResource(R.string.community_presence_desc),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    // The switch keeps no local copy. It shows ui.online.visible and only moves
                    // once the view model publishes the new value.
                    Switch(checked = ui.online.visible, onCheckedChange = onPresence)
                }
                Spacer(Modifier.height(20.dp))
                Text(
                    stringResource(R.string.community_blocked_list),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(8.dp))
                if (ui.blockedNames.isEmpty()) {
                    Text(
                        stringResource(R.string.community_blocked_list_empty),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else {
                    // sorted() gives a stable alphabetical order on each recomposition regardless
                    // of how the set iterates. Each row's button goes to onUnblock, which
                    // CommunityScreen wires to toggleBlock.
                    ui.blockedNames.sorted().forEach { n ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) lets the name take the remaining width and pushes the
                            // unblock button to the row's end.
                            Text(n, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                            TextButton({ onUnblock(n) }) { Text(stringResource(R.string.community_unblock)) }
                        }
                    }
                }
            }
        },
    )
}

/** Плашка бейджа участника. */
@Composable
fun BadgeChip(label: String) {
    // The chip tints its background with the accent color at 12% alpha and draws the icon and
    // label in the full accent.
    Row(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(accent.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The trophy icon is decorative, so it has no content description and the label carries
        // the meaning.
        Icon(Icons.Filled.EmojiEvents, contentDescription = null, tint = accent, modifier = Modifier.size(13.dp))
        Spacer(Modifier.width(4.dp))
        Text(label, style = MaterialTheme.typography.labelSmall, color = accent)
    }
}

/**
 * Профиль участника во всплывающем окне. Кнопка блокировки доступна
 * только для чужих участников, не входящих в стафф.
 */
@Composable
private fun MemberProfileDialog(
    name: String,
    member: CommunityMember?,
    blocked: Boolean,
    onToggleBlock: () -> Unit,
    tierCount: Int,
    error: String?,
    onDismiss: () -> Unit,
) {
    // The dialog has no title slot; the name is shown inside the profile content instead.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.common_close)) } },
        dismissButton = {
            // Сам себя и стафф заблокировать нельзя.
            if (member != null && !member.isMe && !member.isStaff) {
                // The block button appears only once the member has loaded, so it is hidden while
                // member is null even if blocked is already true.
                TextButton(onToggleBlock) { with(MemberBlockLabel(blocked)) { invoke() } }
            }
        },
        text = {
            // Скин участника оборачивает весь профиль; без скина — содержимое без фона.
            SkinSurface(member?.skin) { MemberProfileContent(member, tierCount, name, error) }
        },
    )
}

/**
 * Оборачивает содержимое профиля в картинку скина (CosmeticSkinBox).
 * Без скина — голое содержимое, без рамки.
 */
@Composable
private fun SkinSurface(cosmetic: WornCosmetic?, content: @Composable () -> Unit) {
    // Without a cosmetic the content is emitted directly, with no clip, padding or background.
    if (cosmetic == null) { content(); return }
    val style = SkinStyle.from(cosmetic.style)
    // Both colors go through parseHexColor with the theme's primary and secondary passed alongside
    // as fallbacks.
    val from = parseHexColor(cosmetic.colorFrom, MaterialTheme.colorScheme.primary)
    val to = parseHexColor(cosmetic.colorTo, MaterialTheme.colorScheme.secondary)
    CosmeticSkinBox(style, from, to, Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))) {
        // Inner padding keeps the profile content off the skin's rounded 16dp edges.
        Box(Modifier.padding(horizontal = 8.dp, vertical = 16.dp), contentAlignment = Alignment.TopStart) { content() }
    }
}

/**
 * Shows the value in bold above its smaller muted label, centered in a column.
 */
@Composable
fun MemberStat(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun ErrorState(message: String?, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null message falls back to the generic unknown-error string, which is still drawn in
        // the danger color.
        Text(message ?: stringResource(R.string.common_unknown_error), color = danger, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(12.dp))
        OutlinedButton(onRetry) { Text(stringResource(R.string.common_retry)) }
    }
}

/**
 * Гейт принятия правил.
 * Текст правил читается сверху, затем ник (для новичка) и галочка «принимаю» — в конце.
 * Доступность «Войти» задаёт canJoin.
 */
@Composable
private fun RulesGate(ui: CommunityUiState, model: CommunityViewModel) {
    // CommunityScreen only reaches this composable with a non-null state, so the early return is a
    // guard that renders nothing.
    val s = ui.state ?: return
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Gavel, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(26.dp))
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.community_rules_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            stringResource(R.string.community_rules_intro),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(16.dp))

        AppCard {
            // Numbering starts from one, so i = 0 is shown as "1." and i = 9 as "10.". The fixed
            // 24dp number column keeps the rule texts left-aligned with each other.
            s.rules.forEachIndexed { i, rule ->
                if (i > 0) Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        "${i + 1}.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.width(24.dp),
                    )
                    Text(rule, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }

        // The name field is shown only for members who still need a name. Its text is held in the
        // view model as nameDraft and each keystroke goes to onName.
        if (s.needsName) {
            Spacer(Modifier.height(16.dp))
            OutlinedTextField(
                value = ui.nameDraft,
                onValueChange = model::onName,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.community_rules_name_label)) },
                supportingText = { Text(stringResource(R.string.community_rules_name_hint)) },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
            )
        }

        // The same ui.error used by ErrorState appears here inline, just above the acceptance
        // checkbox, so a join failure keeps the gate on screen.
        ui.error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, style = MaterialTheme.typography.bodySmall, color = danger)
        }

        Spacer(Modifier.height(16.dp))
        // The whole row is clickable and passes the negation of the current value, so tapping the
        // label toggles acceptance just like the checkbox does.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable { model.setRulesAccepted(!ui.rulesAccepted) }
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(checked = ui.rulesAccepted, onCheckedChange = model::setRulesAccepted)
            Spacer(Modifier.width(4.dp))
            Text(stringResource(R.string.community_rules_accept), style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(12.dp))
        // Whether the button is enabled is decided entirely by canJoin in the view model; this
        // screen does not check the checkbox or the name itself.
        Button(
            onClick = model::join,
            enabled = ui.canJoin,
            modifier = Modifier.fillMaxWidth().height(52.dp),
        ) {
            // While joining, a 22dp spinner replaces the label inside the 52dp button, so the
            // button keeps its height.
            if (ui.isJoining) {
                CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
            } else {
                Text(stringResource(R.string.community_enter), fontWeight = FontWeight.SemiBold)
            }
        }

        // A bottom gap keeps the button from touching the screen edge when the column is scrolled
        // fully down.
        Spacer(Modifier.height(24.dp))
    }
}
