/*
 * Shows a scrollable screen of app-level switches whose on/off state comes from flows on
 * HomeViewModel and whose changes go back through that model's setters. The private SettingRow
 * draws each switch as a card, and the screen wires a toggle callback into each one. The switches
 * hold no local state, so a flip is only shown once the model's flow emits the new value.
 */
package com.alsarix.client.ui.appsettings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.canAuthenticate
import com.alsarix.client.ui.components.rememberHaptics
import com.alsarix.client.ui.home.HomeViewModel

/**
 * App Settings: all app-level preferences in one place — sound, usage alerts,
 * smart suggestions, and app lock. Each toggle is passed on to
 * [HomeViewModel].
 */
@Composable
fun AppSettingsScreen(
    model: HomeViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // Each flow is collected with the lifecycle-aware collector, so collection pauses while the
    // screen is below the started state and picks up the latest value when it resumes.
    val soundEnabled by model.soundEnabled.collectAsStateWithLifecycle()
    val usageAlerts by model.usageAlerts.collectAsStateWithLifecycle()
    val smartSuggest by model.smartSuggest.collectAsStateWithLifecycle()
    val appLock by model.appLock.collectAsStateWithLifecycle()
    val isVip by model.isVip.collectAsStateWithLifecycle()
    // Remembered so that every toggle callback below reuses one haptics handle across
    // recompositions.
    val haptics = rememberHaptics()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text(
            stringResource(R.string.appsettings_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))

        // The trailing lambda receives the switch's requested new state as it, which is forwarded
        // unchanged to the matching setter.
        SettingRow(
            title = stringResource(R.string.setting_sound),
            description = stringResource(R.string.setting_sound_desc),
            checked = soundEnabled,
        ) {
            // The tick plays before the setter runs, so feedback does not wait for the model to
            // persist or emit the change.
            haptics.tick()
            model.setSoundEnabled(it)
        }
        Spacer(Modifier.height(10.dp))
        SettingRow(
            title = stringResource(R.string.setting_usage_alerts),
            description = stringResource(R.string.setting_usage_alerts_desc),
            checked = usageAlerts,
        ) {
            haptics.tick()
            model.setUsageAlerts(it)
        }
        Spacer(Modifier.height(10.dp))
        SettingRow(
            title = stringResource(R.string.setting_smart_suggest),
            description = stringResource(R.string.setting_smart_suggest_desc),
            checked = smartSuggest,
        ) {
            haptics.tick()
            model.setSmartSuggest(it)
        }
        // App lock is only offered to VIP users on devices that can authenticate.
        if (isVip && canAuthenticate(LocalContext.current)) {
            // The spacer sits inside the condition, so a hidden app-lock row leaves no extra gap
            // above the bottom padding.
            Spacer(Modifier.height(10.dp))
            SettingRow(
                title = stringResource(R.string.setting_app_lock),
                description = stringResource(R.string.setting_app_lock_desc),
                checked = appLock,
            ) {
                haptics.tick()
                model.setAppLock(it)
            }
        }
        // Adds space after the last card so it does not sit flush against the scroll end.
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Renders one labelled switch inside an AppCard, with the caller owning both the checked value and
 * the change handler.
 */
@Composable
private fun SettingRow(
    title: String,
    description: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
) {
    AppCard {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all the width left after the switch and spacer, so
            // long descriptions wrap instead of pushing the switch off the row.
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(2.dp))
                Text(
                    description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.width(12.dp))
            // Controlled switch: it shows the checked value passed in and only reports taps
            // through onChange, so it stays put until the caller supplies a new value.
            Switch(checked = checked, onCheckedChange = onChange)
        }
    }
}
