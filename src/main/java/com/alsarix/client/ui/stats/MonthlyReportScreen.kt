/*
 * Shows one month of usage taken from a view model. The screen collects three flows (report,
 * offset and hasOlder) with lifecycle awareness and recomposes when any of them changes. Clicks on
 * the month switcher go back to the view model's older and newer methods. An empty report shows a
 * placeholder. Any other report fills two cards with totals, recorded days, the busiest day and
 * the change from the previous month, which changeText puts into words.
 */
package com.alsarix.client.ui.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.MonthlyReport
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.EmptyState
import com.alsarix.client.ui.components.LabeledValue
import com.alsarix.client.util.Formatters
import kotlin.math.roundToInt

/**
 * The usage report for a single month: totals, the busiest day, and how this month
 * compares with the one before. The user steps through months with the month switcher.
 */
@Composable
fun MonthlyReportScreen(
    model: MonthlyReportViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so hidden
    // screens do no collection work.
    val report by model.report.collectAsStateWithLifecycle()
    val offset by model.offset.collectAsStateWithLifecycle()
    val hasOlder by model.hasOlder.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.report_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.report_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Spacer(Modifier.height(16.dp))
        // Forward is enabled only when offset is above zero. An offset of 0 disables it and an
        // offset of 2 enables it. Back depends only on the view model's hasOlder flag.
        MonthSwitcher(
            report = report,
            canGoOlder = hasOlder,
            canGoNewer = offset > 0,
            onOlder = model::older,
            onNewer = model::newer,
        )

        Spacer(Modifier.height(12.dp))
        // The switcher sits above this branch, so the user can still move away from an empty
        // month.
        if (report.isEmpty) {
            EmptyState(
                icon = Icons.Filled.CalendarMonth,
                title = stringResource(R.string.report_empty_title),
                body = stringResource(R.string.report_empty),
            )
        } else {
            AppCard {
                LabeledValue(stringResource(R.string.report_total), Formatters.bytes(report.totalBytes))
                Spacer(Modifier.height(10.dp))
                LabeledValue(stringResource(R.string.report_sessions), Formatters.count(report.sessions))
                Spacer(Modifier.height(10.dp))
                LabeledValue(stringResource(R.string.report_connected), Formatters.duration(report.connectedMs))
                Spacer(Modifier.height(10.dp))
                LabeledValue(stringResource(R.string.report_average), Formatters.bytes(report.averageBytesPerRecordedDay))
            }

            Spacer(Modifier.height(12.dp))
            AppCard {
                // The resource takes two arguments in order: first the recorded days, then the
                // days in the month. Both are formatted with Formatters.count.
                Text(
                    text = stringResource(
                        R.string.report_days_recorded,
                        Formatters.count(report.daysRecorded),
                        Formatters.count(report.daysInMonth),
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // When busiestDay is null, both the row and its spacer are skipped, so the card
                // keeps even gaps.
                report.busiestDay?.let {
                    Spacer(Modifier.height(10.dp))
                    LabeledValue(
                        stringResource(R.string.report_busiest),
                        buildString {
                            // The day-of-month prefix is only shown when the date string parses
                            val dayOfMonth = it.day.substringAfterLast('-').toIntOrNull()
                            // For a day string ending in "-07", substringAfterLast gives "07" and
                            // toIntOrNull gives 7, so the value reads "7  ·  " followed by the
                            // bytes. A string with no '-' is parsed whole, and if that fails only
                            // the bytes are shown.
                            if (dayOfMonth != null) {
                                append(Formatters.count(dayOfMonth)).append("  ·  ")
                            }
                            append(Formatters.bytes(it.totalBytes))
                        },
                    )
                }
                Spacer(Modifier.height(10.dp))
                Text(
                    text = changeText(report),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The bottom spacer exists only in the filled branch.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * This must be composable because it reads string resources with stringResource.
 */
@Composable
private fun changeText(report: MonthlyReport): String {
    // A null changeFraction returns the "no change" text early and skips the percent math.
    val change = report.changeFraction ?: return stringResource(R.string.report_change_none)
    // For example, -0.234 becomes -23.4, abs gives 23.4 and roundToInt gives 23. The sign is lost
    // here, so the check below picks the wording.
    val percent = Formatters.count(kotlin.math.abs(change * 100).roundToInt())
    // Zero counts as an increase, so 0.0 reads as up by 0 percent.
    return if (change >= 0) {
        stringResource(R.string.report_change_up, percent)
    } else {
        stringResource(R.string.report_change_down, percent)
    }
}

/**
 * Shows the month label between two arrow buttons. It keeps no state of its own and only passes
 * the enabled flags and click callbacks through.
 */
@Composable
private fun MonthSwitcher(
    report: MonthlyReport,
    canGoOlder: Boolean,
    canGoNewer: Boolean,
    onOlder: () -> Unit,
    onNewer: () -> Unit,
) {
    // List positions 0 to 11 hold months 1 to 12, so the lookup below uses month - 1.
    val monthNames = listOf(
        R.string.month_1, R.string.month_2, R.string.month_3, R.string.month_4,
        R.string.month_5, R.string.month_6, R.string.month_7, R.string.month_8,
        R.string.month_9, R.string.month_10, R.string.month_11, R.string.month_12,
    )
    AppCard {
        // SpaceBetween pushes the arrows to the edges and leaves the label in the middle.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When disabled, the button ignores clicks, so onOlder never fires while canGoOlder is
            // false.
            IconButton(onClick = onOlder, enabled = canGoOlder) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.report_older_content))
            }
            // The range check keeps the list index within 0 to 11. Month 3 uses index 2, while a
            // month of 0 or 13 gives an empty label instead of an out-of-bounds lookup.
            val monthLabel = if (report.month in 1..12) {
                stringResource(
                    R.string.report_month_year,
                    stringResource(monthNames[report.month - 1]),
                    Formatters.count(report.year),
                )
            } else {
                ""
            }
            Text(
                text = monthLabel,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            IconButton(onClick = onNewer, enabled = canGoNewer) {
                Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = stringResource(R.string.report_newer_content))
            }
        }
    }
}
