/*
 * Shows the modal dialogs of the community message feed, driven entirely by `ChatUiState`.
 * `Dialogs` checks several nullable fields of that state, such as `actionsFor`, `reactionsFor`,
 * `reporting` and the staff fields. For each field that is set, it shows the matching dialog and
 * wires its buttons to `ChatViewModel` calls. The private dialogs keep no knowledge of the view
 * model and only report choices through callbacks. Closing a dialog happens when the view model
 * clears the state field, not inside the dialogs themselves.
 */
package com.alsarix.client.ui.community

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.AddReaction
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alsarix.client.R
import com.alsarix.client.data.model.CommunityMessage
import com.alsarix.client.ui.components.rememberHaptics
import com.alsarix.client.ui.theme.danger

/** Модальные окна ленты: действия над сообщением, пикер реакций, подтверждение
 *  удаления, жалоба и модерация. */

@Composable
fun Dialogs(
    ui: ChatUiState,
    vm: ChatViewModel,
    onOpenProfile: (String) -> Unit,
) {
    // Each block below checks its own state field, so the dialog shown depends only on which
    // fields the view model has set. `canModerate` is true only when the state is loaded,
    // moderation is allowed and the message is someone else's, because a null `state` compares
    // unequal to true. `onCopy` only dismisses the sheet, since the sheet does the copying itself.
    // `onProfile` closes the sheet before it navigates.
    ui.actionsFor?.let { msg ->
        MessageActionsSheet(
            message = msg,
            canEdit = msg.canEdit, canDelete = msg.canDelete,
            canModerate = ui.state?.canModerate == true && !msg.isMine,
            pinnedByMe = msg.id in ui.myPinnedIds,
            onReply = { vm.replyTo(msg) }, onReact = { vm.openReactions(msg) },
            onCopy = { vm.dismissActions() }, onEdit = { vm.startEdit(msg) }, onDelete = { vm.confirmDelete(msg) },
            onHideForMe = { vm.hideForMe(msg) }, onTogglePin = { vm.togglePersonalPin(msg) },
            onProfile = { vm.dismissActions(); onOpenProfile(msg.author) },
            onReport = { vm.openReport(msg) },
            onStaffDelete = { vm.confirmStaffDelete(msg) }, onStaffRestore = { vm.staffRestore(msg) },
            onStaffPin = { vm.staffTogglePin(msg) }, onStaffBlock = { vm.confirmStaffBlock(msg) },
            onDismiss = vm::dismissActions,
        )
    }
    // The confirm callback takes no message, so the view model must still hold the message under
    // `staffDeleting` when the user confirms. The same holds for `deleteOwn` and
    // `confirmingDelete` below.
    ui.staffDeleting?.let { StaffDeleteConfirmDialog(vm::staffDelete, vm::dismissStaffDelete) }
    // The blocked author's name fills the dialog title, and the chosen hours and optional reason
    // go back to `staffBlock`.
    ui.staffBlocking?.let { sb ->
        StaffBlockDialog(sb.author, vm::dismissStaffBlock) { h, r -> vm.staffBlock(h, r) }
    }
    // The user's current reaction is the first reaction flagged `mine`. If there is none,
    // `current` is null and no emoji in the palette is highlighted.
    ui.reactionsFor?.let { msg ->
        ReactionPicker(ui.reactionPalette, msg.reactions.firstOrNull { it.mine }?.emoji,
            onPick = { vm.react(msg, it) }, onDismiss = vm::dismissReactions)
    }
    ui.confirmingDelete?.let { DeleteConfirmDialog(vm::deleteOwn, vm::dismissDelete) }
    // The report reason arrives already trimmed, or as null when the user left it blank.
    ui.reporting?.let { msg ->
        ReportDialog(msg, vm::dismissReport) { vm.report(it) }
    }
}

@Composable
private fun MessageActionsSheet(
    message: CommunityMessage,
    canEdit: Boolean,
    canDelete: Boolean,
    canModerate: Boolean,
    pinnedByMe: Boolean,
    onReply: () -> Unit,
    onReact: () -> Unit,
    onCopy: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onHideForMe: () -> Unit,
    onTogglePin: () -> Unit,
    onProfile: () -> Unit,
    onReport: () -> Unit,
    onStaffDelete: () -> Unit,
    onStaffRestore: () -> Unit,
    onStaffPin: () -> Unit,
    onStaffBlock: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Both values are resolved during composition. `stringResource` is composable and can't be
    // called from the non-composable copy click lambda.
    val context = LocalContext.current
    val copyToastLabel = stringResource(R.string.copied)

    // The only button is Close, which calls the same `onDismiss` as tapping outside. Every other
    // action is a row in the body.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.close)) }
        },
        title = {
            Text(
                if (message.isMine) stringResource(R.string.support_from_you) else message.author,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Превью сообщения, чтобы понимать, к чему применяется действие.
                Text(
                    if (message.deleted) stringResource(R.string.community_message_removed) else message.body,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 3, overflow = TextOverflow.Ellipsis,
                )
                // For a deleted message, only moderators see the staff section with restore.
                // Everyone else sees only the preview and Close.
                Spacer(Modifier.height(16.dp))
                // The staff helpers return composable lambdas, which the trailing `()` invokes
                // inside `StaffSection`.
                if (message.deleted) {
                    // Удалённое: единственное доступное действие — восстановить (staff).
                    if (canModerate) StaffSection { StaffRestoreAction(onStaffRestore)() }
                } else {
                    // Reply, react, copy, personal pin and hide-for-me are offered on every
                    // non-deleted message, whether or not the user is its author.
                    ActionRow(Icons.AutoMirrored.Filled.Reply, stringResource(R.string.community_reply), onReply)
                    ActionRow(Icons.Filled.AddReaction, stringResource(R.string.community_react), onReact)
                    // Copies the raw body, not the three-line preview, then closes the sheet
                    // through `onCopy`.
                    ActionRow(Icons.Filled.ContentCopy, stringResource(R.string.community_copy), onClick = {
                        copyToClipboard(context, message.body, copyToastLabel)
                        onCopy()
                    })
                    // A filled pin with the "unpin" label means the message is already in the
                    // user's personal pins. An outlined pin with the "pin" label means it is not.
                    ActionRow(
                        if (pinnedByMe) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                        stringResource(if (pinnedByMe) R.string.community_unpin_mine else R.string.community_pin_mine),
                        onTogglePin,
                    )
                    // Edit and delete-for-all depend on the message's own `canEdit` and
                    // `canDelete` flags, not on `isMine`.
                    if (canEdit) ActionRow(Icons.Filled.Edit, stringResource(R.string.community_edit), onEdit)
                    ActionRow(Icons.Filled.VisibilityOff, stringResource(R.string.community_delete_for_me), onHideForMe)
                    if (canDelete) ActionRow(Icons.Filled.Delete, stringResource(R.string.community_delete_for_all),
                        onDelete, color = danger)
                    // Profile and report are offered only for other users' messages, so a user
                    // can't report themselves.
                    if (!message.isMine) {
                        ActionRow(Icons.Filled.Person, stringResource(R.string.community_view_profile), onProfile)
                        ActionRow(Icons.Filled.Flag, stringResource(R.string.community_report), onReport, color = danger)
                    }
                    // Moderation actions appear last, below a divider, and never on the user's own
                    // messages, because `canModerate` already excludes `isMine`.
                    if (canModerate) StaffSection {
                        StaffModerationActions(message, onStaffPin, onStaffDelete, onStaffBlock)()
                    }
                }
            }
        },
    )
}

/**
 * Draws a divider and a shield-labelled header, then the given content. It visually separates
 * moderator actions from ordinary ones.
 */
@Composable
private fun StaffSection(content: @Composable () -> Unit) {
    Spacer(Modifier.height(8.dp))
    HorizontalDivider()
    Spacer(Modifier.height(10.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Shield, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(15.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            stringResource(R.string.community_staff_actions),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )
    }
    Spacer(Modifier.height(4.dp))
    content()
}

/**
 * One tappable icon-and-label row used for sheet actions. `color` tints both the icon and the
 * text, so `danger` marks destructive rows.
 */
@Composable
internal fun ActionRow(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    color: Color = MaterialTheme.colorScheme.onSurface,
) {
    // The haptic tick fires before `onClick`, so it fires on every tap even if the callback closes
    // the dialog.
    val haptics = rememberHaptics()
    // `clip` comes before `clickable` so the ripple stays inside the rounded corners. `padding`
    // comes after it so the padded area is also tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable { haptics.tick(); onClick() }
            .padding(horizontal = 6.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the label text beside the icon already names the
        // action.
        Icon(icon, null, tint = color, modifier = Modifier.size(19.dp))
        Spacer(Modifier.width(12.dp))
        Text(label, color = color, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Shows the palette as a wrapping grid of emoji. Tapping one reports it through `onPick`, and the
 * picker does not close itself; only Close or an outside tap call `onDismiss`.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ReactionPicker(
    palette: List<String>,
    current: String?,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.close)) }
        },
        title = { Text(stringResource(R.string.community_react)) },
        text = {
            androidx.compose.foundation.layout.FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Only an exact string match with `current` gets the `primaryContainer`
                // background. The other emoji stay transparent.
                palette.forEach { emoji ->
                    // Текущая реакция пользователя подсвечивается.
                    Text(
                        emoji,
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                if (emoji == current) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
                            )
                            .clickable { onPick(emoji) }
                            .padding(8.dp),
                        style = MaterialTheme.typography.headlineSmall,
                    )
                }
            }
        },
    )
}

/**
 * Asks the author to confirm deleting their own message for everyone. Confirming and cancelling
 * are separate callbacks.
 */
@Composable
private fun DeleteConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onConfirm) { Text(stringResource(R.string.community_delete_for_all), color = danger) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        icon = { Icon(Icons.Filled.Delete, null) },
        title = { Text(stringResource(R.string.community_delete_for_all)) },
        text = { Text(stringResource(R.string.community_delete_confirm)) },
    )
}

/**
 * The moderator version of delete confirmation. It has the same layout but a shield icon and staff
 * wording.
 */
@Composable
private fun StaffDeleteConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onConfirm) { Text(stringResource(R.string.community_staff_delete), color = danger) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        icon = { Icon(Icons.Filled.Shield, null) },
        title = { Text(stringResource(R.string.community_staff_delete)) },
        text = { Text(stringResource(R.string.community_staff_delete_confirm)) },
    )
}

/**
 * Lets a moderator pick a block length in hours and an optional reason. Nothing is sent until the
 * confirm button passes both to `onConfirm`.
 */
@Composable
private fun StaffBlockDialog(
    name: String,
    onDismiss: () -> Unit,
    onConfirm: (hours: Int, reason: String?) -> Unit,
) {
    // Each pair maps hours to a label. For example, 72 hours is three days and 168 is seven days
    // (7 × 24).
    val options = listOf(1 to R.string.community_block_1h, 24 to R.string.community_block_24h,
        72 to R.string.community_block_3d, 168 to R.string.community_block_7d)
    // Starts on 24 hours, the second option. These remembered values reset each time the dialog
    // leaves and re-enters composition.
    var hours by remember { mutableStateOf(24) }
    var reason by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val r = reason.trim()
                onConfirm(hours, if (r.isBlank()) null else r)
            }) { Text(stringResource(R.string.community_staff_block), color = danger) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        icon = { Icon(Icons.Filled.Block, null) },
        title = { Text(stringResource(R.string.community_staff_block_title, name)) },
        text = {
            Column {
                // The confirm button trims the reason and sends null when nothing is left. For
                // example, "  spam " becomes "spam", while "   " becomes null.
                Text(stringResource(R.string.community_staff_block_desc),
                    style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(12.dp))
                // Both the whole row and its radio button set `hours`, so tapping the label
                // selects the option too.
                options.forEach { (value, labelRes) ->
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .clickable { hours = value }
                            .padding(horizontal = 6.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = hours == value, onClick = { hours = value })
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(labelRes), style = MaterialTheme.typography.bodyLarge)
                    }
                }
                // `take(240)` truncates every edit, including pasted text, so the reason never
                // exceeds 240 characters.
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    reason, { reason = it.take(240) }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.community_reason_optional)) },
                    singleLine = true,
                )
            }
        },
    )
}

/**
 * Collects an optional free-text reason for reporting a message. `message` is taken as a parameter
 * but not read in the body.
 */
@Composable
private fun ReportDialog(
    message: CommunityMessage,
    onDismiss: () -> Unit,
    onConfirm: (String?) -> Unit,
) {
    // The reason is trimmed on confirm, and a blank result is sent as null, the same as in the
    // block dialog.
    var reason by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val r = reason.trim()
                onConfirm(if (r.isBlank()) null else r)
            }) { Text(stringResource(R.string.community_report)) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        icon = { Icon(Icons.Filled.Flag, null) },
        title = { Text(stringResource(R.string.community_report)) },
        text = {
            Column {
                Text(stringResource(R.string.community_report_desc),
                    style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(12.dp))
                // As with the block reason, each edit is capped at 240 characters.
                OutlinedTextField(
                    reason, { reason = it.take(240) }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.community_reason_optional)) },
                    singleLine = true,
                )
            }
        },
    )
}

/** Puts [text] on the clipboard and confirms with a short toast reading [toastLabel]. */
internal fun copyToClipboard(context: Context, text: String, toastLabel: String) {
    // The toast text also serves as the `ClipData` label, so both carry the same string.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(toastLabel, text))
    Toast.makeText(context, toastLabel, Toast.LENGTH_SHORT).show()
}
