/*
 * Draws the profile tab from ProfileViewModel state, and shows the sign-in screen or nothing at
 * all until a signed-in account is confirmed. Once signed in, it collects a single ProfileUiState
 * and walks the ProfilePanel entries, putting each one in a collapsible ProfilePanelCard whose
 * open state lives in ui.openPanels. Panel bodies and dialogs only read that state and call view
 * model methods. Those methods change the state, and the screen then recomposes. Dialogs for the
 * avatar, service removal and redeemed codes are driven by fields of the same state and sit
 * outside the scrolling column. Leaving the tab goes through the navigation callbacks and the
 * route strings given to onNavigate.
 */
package com.alsarix.client.ui.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.AccountProfile
import com.alsarix.client.data.model.ServiceSummary
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.account.AuthScreen
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.AvatarGallery
import com.alsarix.client.ui.components.LabeledValue
import com.alsarix.client.ui.components.MemberAvatar
import com.alsarix.client.ui.components.RankBadge
import com.alsarix.client.ui.components.UsageBar
import com.alsarix.client.ui.components.VipBadge
import com.alsarix.client.ui.components.toman
import com.alsarix.client.ui.support.TicketRow
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/**
 * The profile tab: the account header and its panels (account, services, wallet, VIP, games,
 * points, referral, support, security, settings) and sign-out. A signed-out user gets the sign-in
 * form here instead.
 */
@Composable
fun ProfileScreen(
    @Suppress("UNUSED_PARAMETER") onGoToHome: () -> Unit,
    onGoToStore: () -> Unit,
    onGoToSupport: () -> Unit,
    onGoToWallet: () -> Unit,
    onNavigate: (String) -> Unit,
    model: ProfileViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // The initial value is null, so null means the sign-in state is not yet known rather than
    // signed out.
    val signedIn by model.account.signedIn.collectAsStateWithLifecycle(initialValue = null)
    // Loads again each time the user comes back to the tab, and after a new sign-in.
    LaunchedEffect(signedIn) { if (signedIn == true) model.refresh() }
    // A renewal paid by card continues in the store's payment step.
    LaunchedEffect(model) { model.renewalReady.collect { onGoToStore() } }
    // Both effects above are composed before this check, so they keep running in every branch,
    // including while the sign-in form is shown; everything below runs only for a signed-in user.
    // With null nothing is drawn, not even the sign-in form, until the first value arrives.
    when (signedIn) {
        null -> return
        false -> return AuthScreen()
        else -> Unit
    }

    // The UI state is collected only after sign-in is confirmed, so a signed-out user never
    // subscribes to it.
    val ui by model.ui.collectAsStateWithLifecycle()
    val profile = ui.profile
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // With no profile loaded, only a spinner and an error with a retry button are shown. Both
        // can appear at once when isLoading and error are set together.
        if (profile == null) {
            if (ui.isLoading) CircularProgressIndicator()
            ui.error?.let {
                Text(it, color = danger)
                OutlinedButton(model::refresh) { Text(stringResource(R.string.common_retry)) }
            }
            // This skips the panels and the sign-out button but not ProfileDialogs, which is
            // called outside this Column.
            return@Column
        }
        // Tapping the avatar opens the same picker as the account panel's pick-avatar button.
        ProfileHeader(profile, model::openAvatarPicker)
        // Here the error is shown above the loaded profile instead of replacing it, unlike the
        // no-profile branch above.
        ui.error?.let { Text(it, color = danger) }
        (ui.savedMessage ?: ui.syncMessage)?.let {
            // savedMessage takes precedence over syncMessage, so at most one banner shows. Its OK
            // button clears it through dismissMessage.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(it, Modifier.weight(1f))
                TextButton(model::dismissMessage) { Text(stringResource(R.string.common_ok)) }
            }
        }
        // Panels are drawn in enum declaration order. A new ProfilePanel entry needs its own
        // branch in the when below.
        ProfilePanel.entries.forEach { panel ->
            val expanded = panel in ui.openPanels
            val toggle = { model.togglePanel(panel) }
            when (panel) {
                // The account card's subtitle is the same profile.subtitle shown in the header.
                ProfilePanel.ACCOUNT -> ProfilePanelCard(Icons.Filled.Person, stringResource(R.string.profile_account), profile.subtitle, expanded, toggle) {
                    AccountPanel(ui, profile, model)
                }
                // The subtitle counts the loaded services; with an empty list it shows a count of
                // zero rather than hiding.
                ProfilePanel.SERVICES -> ProfilePanelCard(
                    Icons.Filled.Dns, stringResource(R.string.profile_my_service),
                    stringResource(R.string.profile_services_count, Formatters.count(ui.services.size)), expanded, toggle,
                ) { ServicesPanel(ui, model, onGoToStore) }
                // The balance appears both as the collapsed subtitle and as the first row inside.
                ProfilePanel.WALLET -> ProfilePanelCard(Icons.Filled.AccountBalanceWallet, stringResource(R.string.wallet_title), toman(profile.balanceMinor), expanded, toggle) {
                    LabeledValue(stringResource(R.string.profile_balance), toman(profile.balanceMinor))
                    LabeledValue(stringResource(R.string.profile_total_spent), toman(profile.walletSpentMinor))
                    // Without a rank, the rank row and the next-rank hint are both left out.
                    profile.rank?.let { rank ->
                        LabeledValue(stringResource(R.string.profile_rank), rank.label)
                        // The next-rank hint needs both nextLabel and remainingMinor; if either is
                        // null, the top-rank text is shown instead.
                        Text(
                            if (rank.nextLabel != null && rank.remainingMinor != null) stringResource(R.string.profile_rank_next, toman(rank.remainingMinor), rank.nextLabel)
                            else stringResource(R.string.profile_rank_top),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    PanelLinkRow(Icons.Filled.AccountBalanceWallet, stringResource(R.string.wallet_title), onGoToWallet)
                }
                // For a VIP with no daysRemaining, the chip shows zero days.
                ProfilePanel.VIP -> ProfilePanelCard(
                    Icons.Filled.WorkspacePremium, stringResource(R.string.profile_vip),
                    if (profile.vip.isVip) stringResource(R.string.profile_vip_chip_days, Formatters.count(profile.vip.daysRemaining ?: 0))
                    else stringResource(R.string.profile_vip_none),
                    expanded, toggle,
                ) { PanelLinkRow(Icons.Filled.WorkspacePremium, stringResource(R.string.vip_manage)) { onNavigate("vip") } }
                // The games card is built by GamesPanel itself, which gets the same expanded flag
                // and toggle as the other cards.
                ProfilePanel.GAMES -> GamesPanel(expanded, toggle, onNavigate)
                // Until ui.points is loaded the subtitle is null, so the card shows only its
                // title.
                ProfilePanel.POINTS -> ProfilePanelCard(
                    Icons.Filled.Stars, stringResource(R.string.points_title),
                    ui.points?.let { stringResource(R.string.points_balance, Formatters.count(it.balance)) }, expanded, toggle,
                ) { PointsPanel(ui, model) }
                // The subtitle is the referral code once loaded, and the card's rows show its
                // signup and converted counts.
                ProfilePanel.REFERRAL -> ProfilePanelCard(Icons.Filled.Group, stringResource(R.string.referral_title), ui.referral?.code, expanded, toggle) {
                    // The spinner and earlier referral data can be shown together while a reload
                    // runs.
                    if (ui.referralLoading) CircularProgressIndicator()
                    ui.referral?.let { r ->
                        LabeledValue(stringResource(R.string.referral_your_code), r.code)
                        LabeledValue(stringResource(R.string.referral_stat_signups), Formatters.count(r.signupCount))
                        LabeledValue(stringResource(R.string.referral_stat_converted), Formatters.count(r.convertedCount))
                    }
                    PanelLinkRow(Icons.Filled.Group, stringResource(R.string.referral_title)) { onNavigate("referral") }
                }
                // The subtitle joins the label and the open-ticket count with ": ", e.g. a label
                // followed by ": 2".
                ProfilePanel.SUPPORT -> ProfilePanelCard(
                    Icons.Filled.SupportAgent, stringResource(R.string.support_title),
                    stringResource(R.string.profile_open_tickets) + ": " + Formatters.count(profile.openTickets), expanded, toggle,
                ) {
                    if (ui.ticketsLoading) CircularProgressIndicator()
                    // Only the first three tickets are listed, and every row opens the support
                    // screen whichever ticket is tapped.
                    ui.tickets.take(3).forEach { TicketRow(it, onGoToSupport) }
                    PanelLinkRow(Icons.Filled.SupportAgent, stringResource(R.string.support_chat), onGoToSupport)
                }
                // The security and settings cards pass a null subtitle, so their collapsed row
                // shows only the title.
                ProfilePanel.SECURITY -> ProfilePanelCard(Icons.Filled.Lock, stringResource(R.string.security_title), null, expanded, toggle) {
                    SecurityPanel(ui, model)
                }
                ProfilePanel.SETTINGS -> ProfilePanelCard(Icons.Filled.Settings, stringResource(R.string.appsettings_title), null, expanded, toggle) {
                    PanelLinkRow(Icons.Filled.Settings, stringResource(R.string.appsettings_title)) { onNavigate("app_settings") }
                    PanelLinkRow(Icons.Filled.Settings, stringResource(R.string.drawer_themes)) { onNavigate("themes") }
                    PanelLinkRow(Icons.Filled.Person, stringResource(R.string.wardrobe_title)) { onNavigate("wardrobe") }
                    PanelLinkRow(Icons.Filled.Stars, stringResource(R.string.coupons_title)) { onNavigate("coupons") }
                }
            }
        }
        // This state is remembered after the early return above, so it exists only while a profile
        // is loaded and starts again as false if the profile goes away.
        var confirmSignOut by remember { mutableStateOf(false) }
        // Sign-out is never immediate: the button only raises the confirmation dialog.
        OutlinedButton({ confirmSignOut = true }, Modifier.fillMaxWidth()) { Text(stringResource(R.string.profile_sign_out)) }
        if (confirmSignOut) {
            // The confirm button closes the dialog before calling signOut; dismissing or
            // cancelling only closes it.
            AlertDialog(
                onDismissRequest = { confirmSignOut = false },
                text = { Text(stringResource(R.string.profile_sign_out_confirm)) },
                confirmButton = {
                    Button({ confirmSignOut = false; model.signOut() }) { Text(stringResource(R.string.profile_sign_out)) }
                },
                dismissButton = { TextButton({ confirmSignOut = false }) { Text(stringResource(R.string.store_cancel)) } },
            )
        }
    }
    // Because this runs outside the Column, its dialogs can still appear while the profile is
    // null.
    ProfileDialogs(ui, model)
}

/**
 * Header row: a 64 dp avatar that calls onAvatar when tapped, then the name label, the optional
 * subtitle and the VIP and rank badges.
 */
@Composable
private fun ProfileHeader(profile: AccountProfile, onAvatar: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        MemberAvatar(profile.avatarKey, 64.dp, onClick = onAvatar, imageUrl = profile.avatarUrl)
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(profile.label, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            profile.subtitle?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The badge row may be empty when the user is neither VIP nor ranked.
                if (profile.vip.isVip) VipBadge()
                profile.rank?.let { RankBadge(it.label, it.color, tier = it.key, compact = true) }
            }
        }
    }
}

/**
 * Shows the account either as an edit form or as read-only values, depending on ui.isEditing.
 */
@Composable
private fun AccountPanel(ui: ProfileUiState, profile: AccountProfile, model: ProfileViewModel) {
    // In edit mode only the form and its buttons are drawn, and the early return skips the
    // read-only rows.
    if (ui.isEditing) {
        // Edit fields read ui.telegramHandle and ui.bio, not the profile, so typing changes the
        // view model's draft until save.
        OutlinedTextField(ui.telegramHandle, model::onTelegram, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.profile_telegram)) }, singleLine = true)
        OutlinedTextField(
            ui.bio, model::onBio, Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.profile_bio)) },
            placeholder = { Text(stringResource(R.string.profile_bio_hint)) },
            supportingText = { Text(stringResource(R.string.profile_bio_counter, Formatters.count(ui.bio.length), Formatters.count(BIO_MAX_LENGTH))) },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Save is disabled while isSaving so a second tap cannot send the form again during a
            // request.
            Button(model::save, enabled = !ui.isSaving) { Text(stringResource(R.string.profile_save)) }
            TextButton(model::cancelEditing) { Text(stringResource(R.string.store_cancel)) }
        }
        return
    }
    // The name is shown read-only, and the edit form has no field for it.
    LabeledValue(stringResource(R.string.profile_name), profile.displayName.orEmpty())
    Text(stringResource(R.string.profile_name_locked), style = MaterialTheme.typography.labelSmall)
    profile.email?.let { LabeledValue(stringResource(R.string.profile_email), it) }
    profile.phone?.let { LabeledValue(stringResource(R.string.profile_phone), it) }
    LabeledValue(stringResource(R.string.profile_telegram), profile.telegramHandle.orEmpty())
    // A null or blank bio, such as one made only of spaces, shows the empty-bio text instead.
    LabeledValue(stringResource(R.string.profile_bio), profile.bio?.takeIf { it.isNotBlank() } ?: stringResource(R.string.profile_bio_empty))
    // A timestamp row is left out whenever Formatters.isoDateTime returns null for its value.
    Formatters.isoDateTime(profile.memberSince)?.let { LabeledValue(stringResource(R.string.profile_member_since), it) }
    Formatters.isoDateTime(profile.lastLoginAt)?.let { LabeledValue(stringResource(R.string.profile_last_login), it) }
    profile.lastLoginIp?.let { LabeledValue(stringResource(R.string.profile_last_login_ip), it) }
    LabeledValue(stringResource(R.string.profile_purchases), Formatters.count(profile.totalPurchases))
    // A status row appears only for restricted accounts; otherwise no status is shown.
    if (profile.isRestricted) LabeledValue(stringResource(R.string.profile_status), stringResource(R.string.profile_status_restricted))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(model::startEditing) { Text(stringResource(R.string.profile_edit)) }
        OutlinedButton(model::openAvatarPicker) { Text(stringResource(R.string.profile_pick_avatar)) }
    }
}

/**
 * Lists the purchased services as ServiceCards, with buttons below to sync configs and to go to
 * the store.
 */
@Composable
private fun ServicesPanel(ui: ProfileUiState, model: ProfileViewModel, onGoToStore: () -> Unit) {
    // With no services the note is shown; the loop then draws nothing, and the buttons still
    // appear.
    if (ui.services.isEmpty()) Text(stringResource(R.string.profile_no_service))
    // Each card's expanded and busy flags come from whether its id is in ui.expandedServices and
    // ui.suspending.
    ui.services.forEach { service -> ServiceCard(service, service.id in ui.expandedServices, service.id in ui.suspending, model) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Sync is disabled while isSyncing so only one sync runs from this button at a time.
        Button(model::syncService, enabled = !ui.isSyncing) { Text(stringResource(R.string.profile_refresh_configs)) }
        OutlinedButton(onGoToStore) { Text(stringResource(R.string.profile_buy)) }
    }
}

/** One purchased service: plan, status and usage; expanded, its actions. */
@Composable
private fun ServiceCard(service: ServiceSummary, expanded: Boolean, busy: Boolean, model: ProfileViewModel) {
    // The whole card toggles expansion when tapped; buttons and the switch inside take their own
    // taps.
    AppCard(Modifier.clickable { model.toggleService(service.id) }) {
        // The service id stands in as the title when planName is null.
        Text(service.planName ?: service.id, fontWeight = FontWeight.SemiBold)
        // Status is checked in order: suspended first, then not active (awaiting), and otherwise
        // days remaining, with null shown as zero.
        Text(
            when {
                service.isSuspended -> stringResource(R.string.service_suspended_note)
                !service.isActive -> stringResource(R.string.profile_awaiting)
                else -> stringResource(R.string.profile_expires_days, Formatters.count(service.daysRemaining ?: 0))
            },
            style = MaterialTheme.typography.bodySmall,
        )
        // The usage bar appears only when usedFraction is known; a null traffic limit is formatted
        // as zero bytes.
        service.usedFraction?.let {
            UsageBar(it, Formatters.bytes(service.trafficUsedBytes), Formatters.bytes(service.trafficLimitBytes ?: 0))
        }
        // A collapsed card ends here, so the actions below exist only while expanded.
        if (!expanded) return@AppCard
        Spacer(Modifier.height(8.dp))
        // A suspended service offers resume, and an active one offers suspend. A service that is
        // neither gets no such button.
        if (service.isSuspended) {
            Button({ model.resumeService(service.id) }, enabled = !busy) { Text(stringResource(R.string.service_resume)) }
            Text(stringResource(R.string.service_resume_hint), style = MaterialTheme.typography.labelSmall)
        } else if (service.isActive) {
            OutlinedButton({ model.suspendService(service.id) }, enabled = !busy) { Text(stringResource(R.string.service_suspend)) }
            Text(stringResource(R.string.service_suspend_hint), style = MaterialTheme.typography.labelSmall)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.service_autorenew))
                Text(stringResource(R.string.service_autorenew_desc), style = MaterialTheme.typography.labelSmall)
            }
            // The switch shows service.autoRenew and sends each change to the view model; it is
            // disabled while this service is busy.
            Switch(service.autoRenew, { model.setServiceAutoRenew(service.id, it) }, enabled = !busy)
        }
        // Two renewal routes: the second passes useStoreCredit = true, and the first leaves that
        // parameter at its default.
        if (service.canRenew) {
            Text(stringResource(R.string.service_renew_hint), style = MaterialTheme.typography.labelSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button({ model.renewService(service.id) }, enabled = !busy) { Text(stringResource(R.string.service_renew)) }
                OutlinedButton({ model.renewService(service.id, useStoreCredit = true) }, enabled = !busy) {
                    Text(stringResource(R.string.service_renew_wallet))
                }
            }
        }
        // Removal is not immediate: the confirmation dialog in ProfileDialogs shows while
        // ui.removingService is set and calls removeService with no id. This button is not
        // disabled while busy.
        TextButton({ model.askRemoveService(service) }) { Text(stringResource(R.string.profile_remove_service), color = danger) }
    }
}

/**
 * Explains the points rate and value and offers redemption; nothing is drawn until points are
 * loaded.
 */
@Composable
private fun PointsPanel(ui: ProfileUiState, model: ProfileViewModel) {
    val points = ui.points ?: return
    // tomanPerStep is converted to Long for Formatters.grouped.
    Text(stringResource(R.string.points_rate, Formatters.count(points.pointsPerStep), Formatters.grouped(points.tomanPerStep.toLong())))
    Text(stringResource(R.string.points_worth, toman(points.redeemableMinor)))
    // The redeem button appears once the balance reaches the minimum: with minPoints 500, a
    // balance of 500 shows it and 499 shows the need-more text.
    if (points.balance >= points.minPoints) {
        Button(model::redeemPoints, enabled = !ui.isRedeeming) { Text(stringResource(R.string.points_redeem)) }
    } else {
        Text(stringResource(R.string.points_need_more, Formatters.count(points.minPoints)), style = MaterialTheme.typography.bodySmall)
    }
    // A redeem error is shown under either branch.
    ui.redeemError?.let { Text(it, color = danger) }
}

/**
 * Password change form: three masked fields, a live mismatch warning, any server result, and the
 * submit button.
 */
@Composable
private fun SecurityPanel(ui: ProfileUiState, model: ProfileViewModel) {
    Text(stringResource(R.string.security_password_body), style = MaterialTheme.typography.bodySmall)
    // Each triple holds a label resource, the current value and its change handler, and the fields
    // are drawn in this order: current, new, repeat.
    listOf(
        Triple(R.string.security_password_current, ui.currentPassword, model::onCurrentPassword),
        Triple(R.string.security_password_new, ui.newPassword, model::onNewPassword),
        Triple(R.string.security_password_repeat, ui.repeatPassword, model::onRepeatPassword),
    ).forEach { (label, value, onChange) ->
        OutlinedTextField(
            value, onChange, Modifier.fillMaxWidth(), label = { Text(stringResource(label)) },
            visualTransformation = PasswordVisualTransformation(), singleLine = true,
        )
    }
    // The mismatch warning waits until something is typed in the repeat field, so an empty form
    // shows no error.
    if (ui.repeatPassword.isNotEmpty() && ui.repeatPassword != ui.newPassword) {
        Text(stringResource(R.string.security_password_mismatch), color = danger)
    }
    ui.passwordError?.let { Text(it, color = danger) }
    ui.passwordSaved?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
    // Whether submit is enabled comes from ui.canChangePassword in the state; it is not worked out
    // here from the fields.
    Button(model::changePassword, enabled = ui.canChangePassword) { Text(stringResource(R.string.security_password_submit)) }
}

/** The avatar picker, the photo confirmation, the service removal and the redeemed-code dialogs. */
@Composable
private fun ProfileDialogs(ui: ProfileUiState, model: ProfileViewModel) {
    // The context is captured here because pickedAvatar is called later from the launcher
    // callback, outside composition.
    val context = LocalContext.current
    // The launcher is registered on every composition, before any condition, so that
    // rememberLauncherForActivityResult keeps the same slot. A cancelled pick returns a null uri,
    // which is ignored.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { model.pickedAvatar(context, it) }
    }
    // The avatar picker shows while isPickingAvatar is set, and both dismissing and Close call
    // dismissAvatarPicker.
    if (ui.isPickingAvatar) {
        AlertDialog(
            onDismissRequest = model::dismissAvatarPicker,
            title = { Text(stringResource(R.string.profile_pick_avatar)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The gallery is cut into rows of six, e.g. 14 entries give rows of 6, 6 and
                    // 2.
                    AvatarGallery.chunked(6).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Each avatar is tagged with its key, so UI tests can find it.
                            row.forEach { art ->
                                MemberAvatar(art.key, 36.dp, Modifier.testTag(art.key), onClick = { model.pickAvatar(art.key) })
                            }
                        }
                    }
                    // Uploading a photo of one's own is a VIP feature.
                    if (ui.profile?.vip?.isVip == true) {
                        OutlinedButton({ pickPhoto.launch("image/*") }) { Text(stringResource(R.string.avatar_upload)) }
                    } else {
                        Text(stringResource(R.string.avatar_vip_hint), style = MaterialTheme.typography.bodySmall)
                    }
                    // Remove is offered only when an uploaded photo URL is set, not for gallery
                    // avatars.
                    if (ui.profile?.avatarUrl != null) {
                        TextButton(model::removeAvatar, enabled = !ui.isSaving) { Text(stringResource(R.string.avatar_remove), color = danger) }
                    }
                }
            },
            confirmButton = { TextButton(model::dismissAvatarPicker) { Text(stringResource(R.string.common_close)) } },
        )
    }
    // A pending avatar must be confirmed here. Confirm is disabled while saving, and cancel or
    // dismiss calls cancelPendingAvatar.
    if (ui.pendingAvatar != null) {
        AlertDialog(
            onDismissRequest = model::cancelPendingAvatar,
            title = { Text(stringResource(R.string.avatar_confirm_title)) },
            text = { Text(stringResource(R.string.avatar_confirm_body)) },
            confirmButton = { Button(model::confirmAvatar, enabled = !ui.isSaving) { Text(stringResource(R.string.avatar_confirm)) } },
            dismissButton = { TextButton(model::cancelPendingAvatar) { Text(stringResource(R.string.store_cancel)) } },
        )
    }
    // Only the presence of removingService matters here; removeService is called without passing
    // it.
    ui.removingService?.let {
        AlertDialog(
            onDismissRequest = model::cancelRemoveService,
            text = { Text(stringResource(R.string.profile_remove_service_confirm)) },
            confirmButton = { Button(model::removeService) { Text(stringResource(R.string.profile_remove_service)) } },
            dismissButton = { TextButton(model::cancelRemoveService) { Text(stringResource(R.string.store_cancel)) } },
        )
    }
    // The clipboard is read inside this let, so it is looked up only while a redeemed code is
    // shown.
    ui.redeemed?.let { result ->
        val clipboard = LocalClipboardManager.current
        AlertDialog(
            onDismissRequest = model::dismissRedeemed,
            title = { Text(stringResource(R.string.points_code_ready)) },
            text = {
                Column {
                    // The code is shown large so it can be read off even without copying.
                    Text(result.code, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    // The code's discount value is formatted as toman.
                    Text(stringResource(R.string.points_code_value, toman(result.discountMinor)))
                    // The note about the code is drawn in small type beneath it.
                    Text(stringResource(R.string.points_code_note), style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = {
                Button({ clipboard.setText(AnnotatedString(result.code)); model.dismissRedeemed() }) { Text(stringResource(R.string.pay_copy)) }
            },
        )
    }
}

/** A collapsible profile panel: icon, title and subtitle on a tappable row; [content] below while expanded. */
@Composable
internal fun ProfilePanelCard(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    expanded: Boolean,
    onToggle: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Only the header row takes taps; the expanded content below has no click handler of its own.
    AppCard {
        Row(Modifier.fillMaxWidth().clickable(onClick = onToggle), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            // The chevron points up while the panel is expanded and down while it is collapsed.
            Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null)
        }
        // Content is composed only while expanded, so any remembered state inside it is dropped
        // when the panel collapses.
        if (expanded) {
            Spacer(Modifier.height(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
        }
    }
}

/** A tappable row inside a panel that leads elsewhere. */
@Composable
internal fun PanelLinkRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    // clip comes before clickable so the ripple follows the rounded corners, and padding comes
    // after it so the padded area also takes taps.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading icon is fixed at 20 dp and tinted with the primary color, with no content
        // description.
        Icon(icon, contentDescription = null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(10.dp))
        // The label takes the remaining width, which pushes the chevron to the row's end.
        Text(label, Modifier.weight(1f))
        Icon(Icons.Filled.ChevronRight, contentDescription = null)
    }
}
