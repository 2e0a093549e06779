/*
 * Builds the statistics screen as one lazy list fed by the view model's flows: totals, the current
 * session while connected, the daily chart, the weekly recap when it has data, a speed test and
 * the session history. The speed test runs runSpeedTest in a coroutine from the screen's own scope
 * and hands it four remembered states: progress, result, failed and running. The button sets
 * running and clears failed before launching, and the button content reads running too. Clearing
 * history goes through a confirmation dialog whose confirm button is built by clearHistoryContent
 * from the view model and showConfirm.
 */
package com.alsarix.client.ui.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.SessionRecord
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.EmptyState
import com.alsarix.client.ui.components.LabeledValue
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.ui.theme.onSurfaceMuted
import com.alsarix.client.util.Formatters
import com.alsarix.client.util.SpeedTester
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Usage statistics: totals, the current session, the 7-day chart, the weekly recap, the speed
 * test and the session history with its clear action.
 */
@Composable
fun StatsScreen(
    vm: StatsViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    val sessions by vm.sessions.collectAsStateWithLifecycle()
    val summary by vm.summary.collectAsStateWithLifecycle()
    val daily by vm.dailyUsage.collectAsStateWithLifecycle()
    val recap by vm.weeklyRecap.collectAsStateWithLifecycle()
    val vpnState by vm.vpnState.collectAsStateWithLifecycle()
    val traffic by vm.traffic.collectAsStateWithLifecycle()
    val connectedSince by vm.connectedSince.collectAsStateWithLifecycle()
    // Plain remembered state rather than view model state, so it lasts only while the screen stays
    // composed.
    val showConfirm = remember { mutableStateOf(false) }
    val running = remember { mutableStateOf(false) }
    val progress = remember { mutableFloatStateOf(0f) }
    val result = remember { mutableStateOf<SpeedTester.Result?>(null) }
    val failed = remember { mutableStateOf(false) }
    // Tied to this composition: leaving the screen cancels its coroutines, including a speed test
    // still running.
    val scope = rememberCoroutineScope()
    // Only CONNECTED counts; any other state hides the current-session card and disables the speed
    // test.
    val connected = vpnState == VpnState.CONNECTED

    // Each section is its own item, so a long history is composed lazily instead of all at once.
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Spacer(Modifier.height(4.dp))
            Text(stringResource(R.string.drawer_stats), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        item {
            AppCard {
                // Total data is the summary's upload plus download bytes.
                LabeledValue(stringResource(R.string.stats_total_data), Formatters.bytes(summary.uploadBytes + summary.downloadBytes))
                LabeledValue(stringResource(R.string.stats_total_time), Formatters.duration(summary.connectedMs))
                LabeledValue(stringResource(R.string.stats_sessions), Formatters.count(summary.sessions))
            }
        }
        if (connected) {
            item {
                AppCard {
                    Text(stringResource(R.string.stats_current_session), fontWeight = FontWeight.SemiBold)
                    LabeledValue(stringResource(R.string.download), Formatters.bytes(traffic.downloadTotal))
                    LabeledValue(stringResource(R.string.upload), Formatters.bytes(traffic.uploadTotal))
                    // Computed at composition, so the duration advances only when this item
                    // recomposes, for example when traffic changes.
                    LabeledValue(stringResource(R.string.stats_duration), Formatters.duration(System.currentTimeMillis() - connectedSince))
                }
            }
        }
        item { WeekChart(daily) }
        // The recap card is left out of the list entirely when recap.hasData is false.
        if (recap.hasData) item { RecapCard(recap) }
        item {
            AppCard {
                Text(stringResource(R.string.speedtest_title), fontWeight = FontWeight.SemiBold)
                Text(stringResource(R.string.speedtest_desc), style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
                Spacer(Modifier.height(8.dp))
                // The test runs through the tunnel, so it needs a connection.
                Button(
                    onClick = {
                        running.value = true
                        failed.value = false
                        scope.launch { runSpeedTest(progress, result, failed, running) }
                    },
                    enabled = connected && !running.value,
                    content = speedTestButtonContent(running),
                )
                if (!connected) {
                    Text(stringResource(R.string.speedtest_need_connection), style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
                }
                // The bar shows only while running, and progress is read through a lambda, so
                // progress updates redraw the bar without recomposing the card.
                if (running.value) {
                    Spacer(Modifier.height(8.dp))
                    LinearProgressIndicator(progress = { progress.floatValue }, modifier = Modifier.fillMaxWidth())
                }
                // The button does not clear result, so the previous result stays visible while a
                // new test runs.
                result.value?.let {
                    Spacer(Modifier.height(8.dp))
                    LabeledValue(stringResource(R.string.speedtest_download), stringResource(R.string.speedtest_mbps, Formatters.decimal(it.downloadMbps, 1)))
                    LabeledValue(stringResource(R.string.speedtest_upload), stringResource(R.string.speedtest_mbps, Formatters.decimal(it.uploadMbps, 1)))
                }
                // failed is reset each time the button starts a test.
                if (failed.value) Text(stringResource(R.string.speedtest_failed), color = danger)
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.stats_history), fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Clear is offered only when there is history to clear.
                if (sessions.isNotEmpty()) {
                    TextButton(onClick = { showConfirm.value = true }) { Text(stringResource(R.string.stats_clear)) }
                }
            }
        }
        if (sessions.isEmpty()) {
            item {
                EmptyState(
                    icon = Icons.Filled.History,
                    title = stringResource(R.string.stats_empty_title),
                    body = stringResource(R.string.stats_empty),
                )
            }
        } else {
            items(sessions) { SessionRow(it) }
        }
        item { Spacer(Modifier.height(12.dp)) }
    }

    // The confirm button comes from clearHistoryContent, which receives the view model and
    // showConfirm; outside taps and Cancel just lower the flag.
    if (showConfirm.value) {
        AlertDialog(
            onDismissRequest = { showConfirm.value = false },
            text = { Text(stringResource(R.string.stats_clear_confirm)) },
            confirmButton = clearHistoryContent(vm, showConfirm),
            dismissButton = { TextButton(onClick = { showConfirm.value = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/** Bars of the last 7 days' traffic, scaled to the busiest day. */
@Composable
private fun WeekChart(days: List<DayUsage>) {
    // The scale is the busiest day's bytes, at least 1 so the fractions below are never NaN or
    // infinite; an empty list also gives 1. Example: days of 50 MB and 200 MB give bars at 0.25
    // and 1.0 of the height.
    val max = days.maxOfOrNull { it.bytes }?.coerceAtLeast(1L) ?: 1L
    AppCard {
        Text(stringResource(R.string.stats_week_usage), fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        // A fixed 110 dp tall; each day gets a column of equal width.
        Row(Modifier.fillMaxWidth().height(110.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            days.forEach { day ->
                Column(Modifier.weight(1f).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Takes all the height left above the label and aligns the bar to its bottom,
                    // so bars grow upward from a common baseline.
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
                        // The fraction has a floor of 0.02 so a quiet day still shows a sliver: 0
                        // bytes, or 1 MB against a 200 MB peak (0.005), both draw at 2%.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .fillMaxHeight((day.bytes.toFloat() / max).coerceAtLeast(0.02f))
                                .clip(RoundedCornerShape(4.dp))
                                .background(MaterialTheme.colorScheme.primary),
                        )
                    }
                    Text(day.label, style = MaterialTheme.typography.labelSmall, color = onSurfaceMuted, maxLines = 1)
                }
            }
        }
    }
}

/**
 * Weekly recap: total, optional change against the previous figure, sessions, time, optional
 * busiest day and longest session; the optional lines are left out when their values are null.
 */
@Composable
private fun RecapCard(recap: WeeklyRecap) {
    AppCard {
        Text(stringResource(R.string.recap_title), fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        LabeledValue(stringResource(R.string.recap_total), Formatters.bytes(recap.totalBytes))
        // A negative change is negated so the "less" text gets a positive number, e.g. -15 reads
        // as 15 with the less wording; exactly 0 uses the unchanged text.
        recap.changePercent?.let { pct ->
            Text(
                when {
                    pct > 0 -> stringResource(R.string.recap_change_more, pct)
                    pct < 0 -> stringResource(R.string.recap_change_less, -pct)
                    else -> stringResource(R.string.recap_change_same)
                },
                style = MaterialTheme.typography.bodySmall,
                color = onSurfaceMuted,
            )
        }
        LabeledValue(stringResource(R.string.recap_sessions), Formatters.count(recap.sessionCount))
        LabeledValue(stringResource(R.string.stats_total_time), Formatters.duration(recap.connectedMs))
        recap.busiestDayLabel?.let { LabeledValue(stringResource(R.string.recap_busiest), it) }
        LabeledValue(stringResource(R.string.recap_longest), Formatters.duration(recap.longestSessionMs))
        Spacer(Modifier.height(6.dp))
        Text(stringResource(R.string.recap_private), style = MaterialTheme.typography.labelSmall, color = onSurfaceMuted)
    }
}

/**
 * One history entry: the profile name or a default when blank, the start time, total bytes and
 * duration.
 */
@Composable
private fun SessionRow(s: SessionRecord) {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(s.profileName.ifBlank { stringResource(R.string.stats_session_default) }, fontWeight = FontWeight.SemiBold, maxLines = 1)
                // startEpoch is taken as milliseconds since the epoch and formatted with a medium
                // date and short time in the default locale and time zone.
                Text(
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(s.startEpoch)),
                    style = MaterialTheme.typography.bodySmall,
                    color = onSurfaceMuted,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(Formatters.bytes(s.totalBytes), fontWeight = FontWeight.SemiBold)
                Text(Formatters.duration(s.durationMs), style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
            }
        }
    }
}
