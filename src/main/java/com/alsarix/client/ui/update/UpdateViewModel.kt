package com.alsarix.client.ui.update

import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.XrayApplication
import com.alsarix.client.data.model.StoreInfo
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the auto-update prompt.
 *
 * On creation it reads the store info and opens the prompt whenever a newer
 * build with a download URL is available. When the minimum supported version
 * is above this build the prompt cannot be dismissed.
 */
class UpdateViewModel(
    private val account: AccountRepository,
) : ViewModel() {

    private val _ui = MutableStateFlow(UpdateUiState())
    val ui: StateFlow<UpdateUiState> = _ui.asStateFlow()

    init { check() }

    fun check() {
        viewModelScope.launch {
            account.storeInfo().onSuccess { info: StoreInfo ->
                // Version code of this build, read as MainActivity reads it (0 when unknown).
                val current = runCatching {
                    XrayApplication.instance.run { PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)) }
                }.getOrDefault(0L)
                // A latest code above this build's marks an update, an equal one does not.
                val newer = info.latestVersionCode > current
                // A mandatory update opens the prompt even when the latest code is not above this build's.
                val mandatory = info.minSupportedVersionCode > current
                val url = info.updateUrl?.takeIf { it.isNotBlank() }
                // The prompt opens only with a non-blank URL. Without one, the name and required
                // flag are still recorded but nothing shows.
                _ui.update {
                    it.copy(
                        availableName = info.latestVersionName,
                        downloadUrl = url,
                        required = mandatory,
                        isOpen = (newer || mandatory) && url != null,
                    )
                }
            }
            // Errors are silent — no update info, no prompt.
        }
    }

    /** Optional update can be postponed; a required one cannot. */
    fun dismiss() {
        // A required prompt stays open, so dismissing it then changes nothing.
        if (!_ui.value.required) {
            _ui.update { it.copy(isOpen = false) }
        }
    }
}
