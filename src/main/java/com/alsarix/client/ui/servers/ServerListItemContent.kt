/*
 * Renders one row of the lazy server list for a given index. It reads that index's profile and
 * resolves its selection, ping and category from shared Compose state. It passes these to
 * ServerRow with remembered callback objects built from the view model or the edit and QR dialog
 * state holders.
 */
package com.alsarix.client.ui.servers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.alsarix.client.data.model.ProfileConfig

internal class ServerListItemContent(
    private val items: List<ProfileConfig>,
    private val allCats: List<String>,
    private val vm: ServerListViewModel,
    private val selectedId: State<String?>,
    private val pings: State<Map<String, Int>>,
    private val configCategories: State<Map<String, String>>,
    private val editProfile: MutableState<ProfileConfig?>,
    private val qrProfile: MutableState<ProfileConfig?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the lookup throws.
        val config = items[index]
        val isSelected = config.id == selectedId.value
        val cachedPing = pings.value.get(config.id)
        // A ping cached in the shared map for this id takes precedence over the value stored on
        // the profile itself.
        val ping = if (cachedPing != null) cachedPing else config.ping
        val categories = configCategories.value
        // Categories are keyed by the raw link, falling back to the id when there is none
        val catKey = config.rawLink.ifBlank { config.id }
        val cat = categories.get(catKey)
        // The actions are remembered per profile, so ServerRow gets the same instances across
        // recompositions until the profile or view model changes.
        val selectAction = remember(vm, config) { ServerRowSelectAction(vm, config) }
        val pingAction = remember(vm, config) { ServerRowPingAction(vm, config) }
        val editAction = remember(config) { ServerRowEditAction(config, editProfile) }
        val qrAction = remember(config) { ServerRowQrAction(config, qrProfile) }
        val deleteAction = remember(vm, config) { ServerRowDeleteAction(vm, config) }
        ServerRow(
            config = config,
            selected = isSelected,
            ping = ping,
            serverCategory = cat,
            allCategories = allCats,
            onSelect = selectAction,
            onPing = pingAction,
            onEdit = editAction,
            onShowQr = qrAction,
            onRequestDelete = deleteAction,
        )
    }
}
