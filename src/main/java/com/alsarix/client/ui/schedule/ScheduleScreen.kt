/*
 * Shows the scheduled-connection settings from the view model's ui state and sends each edit back
 * through vm calls: the enable switch, the connect and disconnect times, the weekday chips and,
 * when exact alarms are not allowed, a shortcut to the system settings. Times are minutes since
 * midnight, with a negative value meaning not set, and days is a bitmask. The screen's only state
 * of its own is picking, which opens a time-picker dialog for one of the two times. The permission
 * is read again on every resume because the user can change it outside the app.
 */
package com.alsarix.client.ui.schedule

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.LabeledValue
import com.alsarix.client.ui.theme.onSurfaceMuted
import com.alsarix.client.ui.theme.warning
import java.text.DateFormatSymbols

/** Scheduled connection: on/off, the connect and disconnect times and the days (bit 0 = Sunday). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleScreen(
    vm: ScheduleViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // Collected with lifecycle awareness, so the flow is observed only while the screen is at
    // least started; every new ui value recomposes this whole screen.
    val ui by vm.ui.collectAsStateWithLifecycle()
    // Captured here for the settings button's click handler, which runs outside composition and
    // needs startActivity and the package name.
    val context = LocalContext.current
    // true while picking the connect time, false the disconnect time.
    var picking by remember { mutableStateOf<Boolean?>(null) }
    // The exact-alarm grant may have changed in the system settings.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.refreshPermission() }
    // Remembered once, so the names come from the default locale at first composition;
    // shortWeekdays is indexed by the Calendar day constants, so it has 8 entries and index 0 is
    // unused.
    val weekdays = remember { DateFormatSymbols.getInstance().shortWeekdays }

    // The cards, plus the permission card when it shows, can be taller than a small screen, hence
    // the vertical scroll.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.schedule_title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.schedule_subtitle), style = MaterialTheme.typography.bodyMedium, color = onSurfaceMuted)
        Spacer(Modifier.height(16.dp))
        AppCard {
            // The whole row is a single toggleable with the Switch role, so a tap anywhere flips
            // the setting and accessibility services announce one switch; it is disabled until the
            // state has loaded and for non-VIP users, so setEnabled is not called from here in
            // those cases.
            Row(
                Modifier.fillMaxWidth().toggleable(ui.enabled, enabled = ui.loaded && ui.vip, role = Role.Switch) { vm.setEnabled(it) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.schedule_enable), fontWeight = FontWeight.SemiBold)
                    Text(stringResource(R.string.schedule_enable_desc), style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
                    // The schedule is a VIP feature, as the app lock is.
                    if (ui.loaded && !ui.vip) Text(stringResource(R.string.community_vip_only), color = warning)
                }
                // onCheckedChange = null makes the Switch display-only, so input comes only
                // through the row's toggleable and one tap is not handled twice.
                Switch(checked = ui.enabled, onCheckedChange = null, enabled = ui.loaded && ui.vip)
            }
        }
        Spacer(Modifier.height(12.dp))
        AppCard {
            // Tapping sets picking to true, which opens the dialog at the bottom for the connect
            // time; this is not gated on ui.enabled or ui.vip.
            LabeledValue(
                stringResource(R.string.schedule_connect_at),
                timeLabel(ui.onMinute),
                Modifier.clickable { picking = true }.padding(vertical = 8.dp),
            )
            // false picks the disconnect time; only null closes the dialog, so false must not be
            // used to mean closed.
            LabeledValue(
                stringResource(R.string.schedule_disconnect_at),
                timeLabel(ui.offMinute),
                Modifier.clickable { picking = false }.padding(vertical = 8.dp),
            )
        }
        Spacer(Modifier.height(12.dp))
        AppCard {
            Text(stringResource(R.string.schedule_days), fontWeight = FontWeight.SemiBold)
            // Seven chips can be wider than the screen, hence the horizontal scroll.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Calendar.SUNDAY is 1, so day bit i is shortWeekdays[i + 1]; 0 means every day.
                for (bit in 0 until 7) {
                    // When days is 0 every chip shows as selected. Example: days = 5 (binary 101)
                    // selects bits 0 and 2, the chips for shortWeekdays[1] and [3], Sunday and
                    // Tuesday. What a tap does to the all-days value 0 is decided by toggleDay,
                    // not here.
                    FilterChip(
                        selected = ui.days == 0 || ui.days and (1 shl bit) != 0,
                        onClick = { vm.toggleDay(bit) },
                        label = { Text(weekdays[bit + 1]) },
                    )
                }
            }
            Text(stringResource(R.string.schedule_days_hint), style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
        }
        // Shown whenever the view model reports that exact alarms cannot be scheduled; the refresh
        // on resume hides it again after the user grants access in settings.
        if (!ui.canScheduleExact) {
            Spacer(Modifier.height(12.dp))
            AppCard {
                Text(stringResource(R.string.schedule_needs_permission), color = warning)
                // ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists only from Android 12 (API 31); on
                // older versions the card shows just the warning text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The package: URI makes the settings screen open on this app's own entry.
                    TextButton(onClick = {
                        context.startActivity(
                            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}")),
                        )
                    }) { Text(stringResource(R.string.schedule_open_settings)) }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(stringResource(R.string.schedule_consent_note), style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
    }

    // Drawn outside the scrolling Column; on is the captured value of picking, so the dialog edits
    // the time chosen when it opened.
    picking?.let { on ->
        val minute = if (on) ui.onMinute else ui.offMinute
        // The remembered picker state is dropped when picking turns null and this block leaves
        // composition, so it is created fresh each time the dialog opens. An unset time starts at
        // 07:00 for connect and 23:00 for disconnect; 450 starts at 07:30 (450 / 60 = 7, 450 % 60
        // = 30).
        val state = rememberTimePickerState(
            initialHour = if (minute >= 0) minute / 60 else if (on) 7 else 23,
            initialMinute = if (minute >= 0) minute % 60 else 0,
            is24Hour = true,
        )
        // Save converts the picker back to minutes since midnight, e.g. 22:15 gives 22 * 60 + 15 =
        // 1335, then closes; dismissing or Cancel leaves the stored time unchanged.
        AlertDialog(
            onDismissRequest = { picking = null },
            title = { Text(stringResource(if (on) R.string.schedule_connect_at else R.string.schedule_disconnect_at)) },
            text = { TimePicker(state = state) },
            confirmButton = {
                TextButton(onClick = {
                    val picked = state.hour * 60 + state.minute
                    if (on) vm.setOn(picked) else vm.setOff(picked)
                    picking = null
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { picking = null }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/** "07:30", or "Not set" for -1. */
@Composable
private fun timeLabel(minute: Int): String =
    if (minute < 0) stringResource(R.string.schedule_unset) else "%02d:%02d".format(java.util.Locale.US, minute / 60, minute % 60)
