package com.alsarix.client.ui.approuting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.theme.onSurfaceMuted

/** Split tunnelling ("split"): tick the apps that go through the VPN; none ticked means every app. */
@Composable
fun SplitScreen(
    vm: AppRoutingViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    val apps by vm.apps.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val allowed by vm.allowed.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(stringResource(R.string.drawer_split), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (allowed.isEmpty()) stringResource(R.string.split_none_selected)
                else stringResource(R.string.split_some_selected, allowed.size),
                style = MaterialTheme.typography.bodyMedium,
                color = onSurfaceMuted,
                modifier = Modifier.weight(1f),
            )
            if (allowed.isNotEmpty()) {
                TextButton(onClick = { vm.clear() }) { Text(stringResource(R.string.split_all_via_vpn)) }
            }
        }
        if (loading) {
            CircularProgressIndicator(Modifier.padding(24.dp).align(Alignment.CenterHorizontally))
        } else {
            LazyColumn {
                items(apps, key = { it.packageName }) { app ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .toggleable(app.packageName in allowed, role = Role.Checkbox) { vm.toggle(app.packageName) }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(app.label, fontWeight = FontWeight.SemiBold)
                            Text(app.packageName, style = MaterialTheme.typography.bodySmall, color = onSurfaceMuted)
                        }
                        Checkbox(checked = app.packageName in allowed, onCheckedChange = null)
                    }
                }
            }
        }
    }
}
