/*
 * Renders two config list screens, free and emergency, which share one composable driven by a
 * ConfigListViewModel. Each public entry point supplies its own view model from the app factory
 * and a ConfigListLabels bundle of icon and string resources. The shared screen collects the view
 * model's ui state and picks one of four bodies: spinner, error card, empty state or list.
 * Refresh, add and dismiss actions go back to the view model. A snackbar names the last added
 * config and asks the view model to clear it after a delay.
 */
package com.alsarix.client.ui.freeconfigs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.FreeConfig
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.EmptyState
import com.alsarix.client.ui.theme.accent
import com.alsarix.client.ui.theme.danger
import kotlinx.coroutines.delay

/** Free configs screen. */
@Composable
fun FreeConfigsScreen(
    model: FreeConfigsViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // The two entry points differ only in view model type and labels. Layout and behaviour both
    // come from ConfigListScreen.
    ConfigListScreen(
        model,
        ConfigListLabels(
            icon = Icons.Filled.CardGiftcard,
            title = R.string.free_title,
            subtitle = R.string.free_subtitle,
            emptyTitle = R.string.free_empty_title,
            emptyBody = R.string.free_empty,
        ),
    )
}

/** Emergency configs screen. */
@Composable
fun EmergencyConfigsScreen(
    model: EmergencyConfigsViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    ConfigListScreen(
        model,
        ConfigListLabels(
            icon = Icons.Filled.HealthAndSafety,
            title = R.string.emergency_title,
            subtitle = R.string.emergency_subtitle,
            emptyTitle = R.string.emergency_empty_title,
            emptyBody = R.string.emergency_empty,
        ),
    )
}

/**
 * Draws the screen from one ui snapshot. Every user action is forwarded to the view model rather
 * than handled locally, so the shown state changes only when the view model emits.
 */
@Composable
private fun ConfigListScreen(viewModel: ConfigListViewModel, labels: ConfigListLabels) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // emissions made in the background show up when the screen returns.
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // The outer Box lets the snackbar overlay the scrolling column and anchor to the bottom edge
    // instead of scrolling with the content.
    Box(Modifier.fillMaxSize()) {
        // Padding is applied after verticalScroll, so it belongs to the scrolled content and
        // scrolls away with it.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        ) {
            Header(labels, ui.isLoading, viewModel::refresh)
            Spacer(Modifier.height(16.dp))
            // Branches are checked top-down. The first two fire only when the list is empty. For
            // example, isLoading true with three configs falls through to the list, and only the
            // header spinner shows the refresh.
            when {
                ui.isLoading && ui.configs.isEmpty() ->
                    Box(
                        Modifier.fillMaxWidth().height(200.dp),
                        contentAlignment = Alignment.Center,
                    ) { CircularProgressIndicator() }
                // The error fills the body only when there is nothing to list. The branch
                // condition excludes null, and !! is used because a smart cast does not apply
                // through the delegated ui value.
                ui.error != null && ui.configs.isEmpty() -> AppCard {
                    Text(ui.error!!, color = danger, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(12.dp))
                    OutlinedButton(onClick = viewModel::refresh, content = FreeConfigsScreenLabels.retryLabel)
                }
                // Reached only when configs are empty, loading is false and error is null, that
                // is, a finished load that returned nothing.
                ui.configs.isEmpty() -> EmptyState(
                    icon = labels.icon,
                    title = stringResource(labels.emptyTitle),
                    body = stringResource(labels.emptyBody),
                    actionLabel = stringResource(R.string.free_refresh),
                    onAction = viewModel::refresh,
                )
                else -> {
                    // An error is shown above the list when configs are already present.
                    ui.error?.let {
                        Text(it, color = danger, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(10.dp))
                    }
                    // The busy flag comes from the id set in ui.adding, so several rows can show
                    // spinners at the same time.
                    ui.configs.forEach { config ->
                        ConfigRow(
                            config = config,
                            busy = ui.adding.contains(config.id),
                            onAdd = { viewModel.add(config) },
                        )
                        Spacer(Modifier.height(10.dp))
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
        // The snackbar exists only while justAdded is non-null. Clearing it removes this block,
        // which also cancels the effect below.
        ui.justAdded?.let { title ->
            LaunchedEffect(title) {
                // The effect is keyed by title. A different title restarts the 2600 ms timer,
                // while the same title recomposing does not.
                delay(2600)
                viewModel.dismissAdded()
            }
            Snackbar(
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
            ) { Text(stringResource(R.string.free_added_to_configs, title)) }
        }
    }
}

/**
 * Header row with a gradient badge, the title and subtitle, and a refresh button that doubles as a
 * progress indicator.
 */
@Composable
private fun Header(
    labels: ConfigListLabels,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(44.dp).clip(CircleShape)
                .background(
                    Brush.linearGradient(listOf(accent, MaterialTheme.colorScheme.primary)),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description marks the icon as decorative, since the title text beside
            // it carries the meaning.
            Icon(labels.icon, null, Modifier.size(24.dp), tint = Color.White)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text the leftover width, which pushes the refresh button to the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(labels.title),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                stringResource(labels.subtitle),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Disabled while loading, so this button cannot start another refresh until the current
        // one reports done.
        IconButton(onClick = onRefresh, enabled = !isRefreshing) {
            if (isRefreshing) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Icon(
                    Icons.Filled.Refresh,
                    contentDescription = stringResource(R.string.free_refresh),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}

/**
 * One card per config. The trailing slot shows an added badge, a spinner while adding, or an add
 * button wired to onAdd.
 */
@Composable
private fun ConfigRow(config: FreeConfig, busy: Boolean, onAdd: () -> Unit) {
    AppCard {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    config.title,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                // The note line and its spacer appear only when the config has a note.
                config.note?.let {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // alreadyAdded is checked before busy, so a config already marked added shows the
            // badge even if its id is still in the adding set.
            when {
                config.alreadyAdded ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Icon(Icons.Filled.Check, null, Modifier.size(18.dp), tint = accent)
                        Text(
                            stringResource(R.string.free_added),
                            style = MaterialTheme.typography.labelMedium,
                            color = accent,
                        )
                    }
                busy -> CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
                else -> Button(
                    onClick = onAdd,
                    shape = RoundedCornerShape(12.dp),
                    contentPadding = ButtonDefaults.ContentPadding,
                    content = FreeConfigsScreenLabels.addLabel,
                )
            }
        }
    }
}
