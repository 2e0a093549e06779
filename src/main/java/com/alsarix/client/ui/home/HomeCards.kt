/*
 * Provides the home screen's stateless cards; each one draws only from the values and callbacks it
 * is given. LiveConnectionCard shows the connection status, the ping, the server and the exit IP,
 * and adds live traffic only while connected. BigConnectButton maps the VPN state to the label on
 * the power button. The first-connect, usage, suggestion and achievement cards all go through the
 * private NoticeCard. NoticeCard gives them one layout: a coloured title with an optional icon,
 * the body, then the actions at the end. HomeTile is a separate clickable hub tile whose tint
 * follows its active flag.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alsarix.client.R
import com.alsarix.client.data.model.Achievement
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.TrafficStats
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.LabeledValue
import com.alsarix.client.ui.theme.accent
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.ui.theme.onSurfaceMuted
import com.alsarix.client.ui.theme.warning
import com.alsarix.client.util.Formatters

/** Status, server, live traffic and time while connected, the ping, and the exit IP with its ISP. */
@Composable
internal fun LiveConnectionCard(
    state: VpnState,
    statusText: String,
    statusColor: Color,
    server: ProfileConfig?,
    traffic: TrafficStats?,
    durationMs: Long,
    pingText: String,
    pingColor: Color,
    exitIp: String?,
    exitIsp: String?,
    ipLoading: Boolean,
    onRefreshIp: () -> Unit,
    onMeasurePing: () -> Unit,
) {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(10.dp).clip(CircleShape).background(statusColor))
            Spacer(Modifier.width(8.dp))
            // The status text takes the remaining width, which pushes the ping to the trailing
            // edge. The ping is only tappable when a server is selected.
            Text(statusText, fontWeight = FontWeight.Bold, color = statusColor, modifier = Modifier.weight(1f))
            // Tapping the ping measures the selected server again.
            Text(
                "${stringResource(R.string.ping)}: $pingText",
                color = pingColor,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.clickable(enabled = server != null, onClick = onMeasurePing),
            )
        }
        Spacer(Modifier.height(6.dp))
        // The server name is held to one line with an ellipsis; with no server, the no-server hint
        // takes its place.
        Text(
            server?.displayName ?: stringResource(R.string.home_no_server_hint),
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (state == VpnState.CONNECTED) {
            // A null traffic value falls back to a default TrafficStats, so the rows still render
            // while the first sample is pending. Each row shows the current speed, then the
            // running total.
            val t = traffic ?: TrafficStats()
            Spacer(Modifier.height(10.dp))
            Text(stringResource(R.string.home_live), style = MaterialTheme.typography.labelSmall, color = accent)
            LabeledValue(
                stringResource(R.string.download),
                "${Formatters.speed(t.downloadSpeed)} · ${Formatters.bytes(t.downloadTotal)}",
            )
            LabeledValue(
                stringResource(R.string.upload),
                "${Formatters.speed(t.uploadSpeed)} · ${Formatters.bytes(t.uploadTotal)}",
            )
            LabeledValue(stringResource(R.string.home_elapsed), Formatters.duration(durationMs))
        } else {
            Text(stringResource(R.string.home_idle), style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
        }
        Spacer(Modifier.height(10.dp))
        // While loading the value is an ellipsis; otherwise it is the exit IP, or a dash when
        // there is none. The ISP row is hidden when it is null or blank, and refresh is disabled
        // while a lookup runs.
        LabeledValue(stringResource(R.string.your_ip), if (ipLoading) "…" else exitIp ?: "—")
        if (!exitIsp.isNullOrBlank()) LabeledValue(stringResource(R.string.isp_label), exitIsp)
        TextButton(onClick = onRefreshIp, enabled = !ipLoading) { Text(stringResource(R.string.refresh_ip)) }
    }
}

/** The round power button: connect, or disconnect while connected. */
@Composable
internal fun BigConnectButton(
    state: VpnState,
    canConnect: Boolean,
    hasProfile: Boolean,
    onClick: () -> Unit,
) {
    // The when has no else, so the compiler requires every VpnState to be covered here.
    // DISCONNECTED and ERROR both offer connect.
    val label = when (state) {
        VpnState.CONNECTED -> R.string.disconnect
        VpnState.CONNECTING -> R.string.connecting
        VpnState.STOPPING -> R.string.status_stopping
        VpnState.DISCONNECTED, VpnState.ERROR -> R.string.connect
    }
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Only canConnect enables the button; hasProfile controls nothing but the hint below it.
        // The accent colour marks the connected state.
        Button(
            onClick = onClick,
            enabled = canConnect,
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (state == VpnState.CONNECTED) accent else MaterialTheme.colorScheme.primary,
            ),
            modifier = Modifier.size(150.dp),
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Filled.PowerSettingsNew, contentDescription = null, modifier = Modifier.size(40.dp))
                Text(stringResource(label), fontWeight = FontWeight.Bold)
            }
        }
        // Without a config the button stays disabled; the hint tells why.
        if (!hasProfile) {
            Spacer(Modifier.height(6.dp))
            Text(stringResource(R.string.home_no_server_hint), style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
        }
    }
}

/** The one-time "you're connected" hint. */
@Composable
internal fun FirstConnectCard(onDismiss: () -> Unit) {
    NoticeCard(
        title = stringResource(R.string.first_connect_title),
        body = stringResource(R.string.first_connect_body),
        color = accent,
        actions = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.first_connect_dismiss)) } },
    )
}

/** The plan's traffic crossed [pct] %; [remaining] bytes are left (-1 when unknown). */
@Composable
internal fun UsageAlertCard(pct: Int, remaining: Long, onDismiss: () -> Unit) {
    // The remaining line is added only when remaining is 0 or more. The colour switches at 95 %,
    // so 80 shows as a warning and 95 as danger.
    NoticeCard(
        title = stringResource(R.string.usage_alert_title),
        body = stringResource(R.string.usage_alert_body, pct) +
            if (remaining >= 0) "\n${stringResource(R.string.remaining_prefix)} ${Formatters.bytes(remaining)}" else "",
        color = if (pct >= 95) danger else warning,
        actions = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.usage_alert_dismiss)) } },
    )
}

/** A faster server than the selected one, to switch to or dismiss. */
@Composable
internal fun SuggestionCard(suggestion: HomeViewModel.Suggestion, onAccept: () -> Unit, onDismiss: () -> Unit) {
    // Dismiss comes first, so switch is the trailing action.
    NoticeCard(
        title = stringResource(R.string.suggest_title),
        body = stringResource(R.string.suggest_body, suggestion.currentName, suggestion.betterName),
        color = MaterialTheme.colorScheme.primary,
        actions = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.suggest_dismiss)) }
            TextButton(onClick = onAccept) { Text(stringResource(R.string.suggest_switch)) }
        },
    )
}

/** A freshly unlocked achievement. */
@Composable
internal fun AchievementCard(achievement: Achievement, onDismiss: () -> Unit) {
    // The body puts the achievement's title and its description on two lines.
    NoticeCard(
        title = stringResource(R.string.achievement_unlocked),
        body = stringResource(achievement.titleRes) + "\n" + stringResource(achievement.bodyRes),
        color = warning,
        icon = Icons.Filled.EmojiEvents,
        actions = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } },
    )
}

/**
 * The layout shared by the notice cards: the icon, when given, is tinted with the title's colour.
 * The actions sit right-aligned in one row.
 */
@Composable
private fun NoticeCard(
    title: String,
    body: String,
    color: Color,
    icon: ImageVector? = null,
    actions: @Composable () -> Unit,
) {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) {
                Icon(icon, contentDescription = null, tint = color)
                Spacer(Modifier.width(8.dp))
            }
            Text(title, fontWeight = FontWeight.Bold, color = color)
        }
        Spacer(Modifier.height(4.dp))
        Text(body, style = MaterialTheme.typography.bodyMedium)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) { actions() }
    }
}

/** One hub tile: icon, title and subtitle, highlighted while [active]. */
@Composable
internal fun HomeTile(
    icon: ImageVector,
    title: String,
    subtitle: String,
    active: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // One tint colours both the icon and the subtitle: primary while active, muted otherwise.
    val tint = if (active) MaterialTheme.colorScheme.primary else onSurfaceMuted
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        Icon(icon, contentDescription = null, tint = tint)
        Spacer(Modifier.height(6.dp))
        Text(title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = tint, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
