/*
 * Lays out the home screen as one scrolling column, built from state holders and callbacks that
 * the caller passes in. Each State is read during composition, so a change recomposes the parts
 * that read it. The trial card, live connection card, connect button and two tile rows are always
 * present. The error, first-connect, usage, suggestion and achievement cards appear only when
 * their state calls for them. Taps leave through HomeViewModel methods, through toggle for the
 * power button, or by setting the caller-owned showModes and showAdvanced flags, and every card
 * button and tile here ticks haptics first.
 */
package com.alsarix.client.ui.home

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alsarix.client.R
import com.alsarix.client.data.model.Achievement
import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.SubscriptionUserInfo
import com.alsarix.client.data.model.TrafficStats
import com.alsarix.client.data.model.VpnError
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.ui.components.Haptics
import com.alsarix.client.ui.trial.TrialCard
import com.alsarix.client.util.IpInfoFetcher

/**
 * Scrollable home content: trial card, live connection card, the big
 * connect button, contextual cards and two rows of hub tiles.
 */
@Composable
internal fun BoxWithConstraintsScope.HomeScreenBoxContent(
    statusText: String,
    statusColor: Color,
    selected: ProfileConfig?,
    durationMs: Long,
    pingText: String,
    pingColor: Color,
    viewModel: HomeViewModel,
    vpnState: State<VpnState>,
    haptics: Haptics,
    context: Context,
    notifLauncher: ManagedActivityResultLauncher<String, Boolean>,
    vpnLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    mode: State<ConnectionMode>,
    dnsServers: State<String>,
    fragment: State<Boolean>,
    blockAds: State<Boolean>,
    blockUdp: State<Boolean>,
    iranDirectEffective: State<Boolean>,
    booster: State<Boolean>,
    traffic: State<TrafficStats?>,
    ipInfo: State<IpInfoFetcher.IpInfo?>,
    ipLoading: State<Boolean>,
    error: State<VpnError?>,
    firstConnectSeen: State<Boolean>,
    usageAlert: State<Int?>,
    userInfo: State<SubscriptionUserInfo?>,
    suggestion: State<HomeViewModel.Suggestion?>,
    // Freshly unlocked achievement, cleared on dismiss.
    freshAchievement: State<Achievement?>,
    onNavigateToServers: () -> Unit,
    // Hub-tile sheet/dialog visibility + quick-action sources.
    showModes: MutableState<Boolean>,
    profileCount: State<Int>,
    killSwitch: State<Boolean>,
    showAdvanced: MutableState<Boolean>,
) {
    // heightIn(min = maxHeight) uses the enclosing BoxWithConstraints height, so the column fills
    // at least the visible area when its content is short, while verticalScroll takes over when
    // the cards make it taller.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .fillMaxWidth()
            .heightIn(min = maxHeight)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Adds 6dp of top space on top of the column's 12dp vertical padding.
        Spacer(Modifier.height(6.dp))
        // TrialCard gets only a modifier, and its 12dp bottom padding stands in for a separate
        // spacer before the live card.
        TrialCard(modifier = Modifier.padding(bottom = 12.dp))

        // Live connection card with the exit IP and ISP.
        LiveConnectionCard(
            state = vpnState.value,
            statusText = statusText,
            statusColor = statusColor,
            server = selected,
            traffic = traffic.value,
            durationMs = durationMs,
            pingText = pingText,
            pingColor = pingColor,
            exitIp = ipInfo.value?.ip,
            exitIsp = ipInfo.value?.isp,
            ipLoading = ipLoading.value,
            onRefreshIp = { viewModel.refreshIpInfo(vpnState.value == VpnState.CONNECTED) },
            onMeasurePing = { viewModel.measurePing() },
        )

        // Gap between the live connection card and the power button.
        Spacer(Modifier.height(12.dp))

        // Big power button; disabled without a profile or while a transition is running.
        val canConnect = selected != null &&
            vpnState.value != VpnState.CONNECTING &&
            vpnState.value != VpnState.STOPPING
        // canConnect folds both a missing profile and a CONNECTING or STOPPING state into false,
        // so hasProfile is passed separately to tell those cases apart. In CONNECTED with a
        // profile, canConnect is still true, so a tap can disconnect. The settings go to toggle as
        // State holders rather than values.
        BigConnectButton(
            state = vpnState.value,
            canConnect = canConnect,
            hasProfile = selected != null,
            onClick = {
                toggle(
                    haptics, context, selected, notifLauncher, vpnLauncher,
                    vpnState,
                    mode, dnsServers, fragment, blockAds, blockUdp, iranDirectEffective, booster,
                )
            },
        )

        // Each optional card puts its spacer inside its own condition, so a hidden card leaves no
        // empty 12dp gap.
        if (vpnState.value == VpnState.ERROR) {
            Spacer(Modifier.height(12.dp))
            // error.value may still be null here, because only the ERROR state is checked, not the
            // error itself.
            ConnectionErrorCard(error.value)
        }

        // One-time hint shown while connected until the user dismisses it.
        if (vpnState.value == VpnState.CONNECTED && !firstConnectSeen.value) {
            // Shown only in CONNECTED, and it stays until firstConnectSeen reads true.
            Spacer(Modifier.height(12.dp))
            // Dismissing records the hint as seen in the view model instead of hiding it locally.
            FirstConnectCard(onDismiss = {
                haptics.tick()
                viewModel.markFirstConnectSeen()
            })
        }

        // Traffic usage warning banner.
        usageAlert.value?.let { pct ->
            Spacer(Modifier.height(12.dp))
            // pct is the non-null alert value. remaining becomes -1L when no subscription info has
            // been loaded.
            UsageAlertCard(
                pct = pct,
                remaining = userInfo.value?.remaining ?: -1L,
                onDismiss = {
                    haptics.tick()
                    viewModel.dismissUsageAlert()
                },
            )
        }

        // Context-aware suggestion.
        suggestion.value?.let { s ->
            Spacer(Modifier.height(12.dp))
            // Accept and dismiss both call the view model without arguments, so the view model
            // decides which suggestion they apply to.
            SuggestionCard(
                suggestion = s,
                onAccept = {
                    haptics.tick()
                    viewModel.acceptSuggestion()
                },
                onDismiss = {
                    haptics.tick()
                    viewModel.dismissSuggestion()
                },
            )
        }

        // Newly unlocked achievement.
        freshAchievement.value?.let { a ->
            Spacer(Modifier.height(12.dp))
            // The card stays visible while freshAchievement holds a value, and dismissing it goes
            // through the view model.
            AchievementCard(
                achievement = a,
                onDismiss = {
                    haptics.tick()
                    viewModel.dismissAchievement()
                },
            )
        }

        // First tile row: connection mode sheet and server picker.
        Spacer(Modifier.height(12.dp))
        // Two tiles with weight(1f) split the row width equally after the 10dp gap, and the second
        // row repeats this layout.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The icon and title both follow mode.value. The tile is marked active for any mode
            // other than NORMAL, and a tap only raises showModes for the caller to act on.
            HomeTile(
                icon = modeIcon(mode.value),
                title = modeLabel(mode.value),
                subtitle = stringResource(R.string.home_tile_mode_sub),
                active = mode.value != ConnectionMode.NORMAL,
                modifier = Modifier.weight(1f),
                onClick = {
                    haptics.tick()
                    showModes.value = true
                },
            )
            // Picks the subtitle from the profile count. For example, 3 formats
            // home_tile_server_sub with 3, while 0 falls through to home_tile_server_none.
            val serverSub = if (profileCount.value > 0) {
                stringResource(R.string.home_tile_server_sub, profileCount.value)
            } else {
                stringResource(R.string.home_tile_server_none)
            }
            // Never marked active, and a tap hands navigation to the caller through
            // onNavigateToServers.
            HomeTile(
                icon = Icons.Filled.Public,
                title = stringResource(R.string.home_tile_server),
                subtitle = serverSub,
                active = false,
                modifier = Modifier.weight(1f),
                onClick = { haptics.tick(); onNavigateToServers() },
            )
        }
        // Second tile row: kill switch and advanced settings.
        Spacer(Modifier.height(10.dp))
        // Gap of 10dp above this row versus 12dp above the first, so the two tile rows sit closer
        // together.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The subtitle and highlight both follow killSwitch.value. A tap sends the inverse of
            // the current value, so true leads to setKillSwitch(false).
            HomeTile(
                icon = Icons.Filled.Shield,
                title = stringResource(R.string.qa_kill),
                subtitle = stringResource(
                    if (killSwitch.value) R.string.home_state_on else R.string.home_state_off,
                ),
                active = killSwitch.value,
                modifier = Modifier.weight(1f),
                onClick = {
                    haptics.tick()
                    viewModel.setKillSwitch(!killSwitch.value)
                },
            )
            // Only raises showAdvanced. Closing the advanced sheet is up to whoever owns that
            // state.
            HomeTile(
                icon = Icons.Filled.Tune,
                title = stringResource(R.string.home_tile_advanced),
                subtitle = stringResource(R.string.home_tile_advanced_sub),
                active = false,
                modifier = Modifier.weight(1f),
                onClick = { haptics.tick(); showAdvanced.value = true },
            )
        }

        // Trailing space below the last tile row, added to the column's bottom padding.
        Spacer(Modifier.height(12.dp))
    }
}
