/*
 * Exposes trial state to the UI through a read-only StateFlow backed by a private mutable one.
 * Construction loads the offer. Claiming runs claimTrial, then syncActiveService up to twice, and
 * records either the result or the error message. A failed claim reloads the offer, and
 * dismissError clears the message.
 */
package com.alsarix.client.ui.trial

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TrialViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(TrialUiState())
    val ui: StateFlow<TrialUiState> = _ui.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // On failure the current offer is left as it is; only a success replaces it.
            account.trialStatus().onSuccess { offer ->
                _ui.update { it.copy(offer = offer) }
            }
        }
    }

    /** Claims the trial, syncs the active service and then calls back. */
    fun claim(onDone: () -> Unit) {
        // A second tap while a claim is running is ignored, so claimTrial is not started twice.
        if (_ui.value.claiming) return
        // Clearing error here hides a stale message from an earlier failure during the new
        // attempt.
        _ui.update { it.copy(claiming = true, error = null) }
        viewModelScope.launch {
            account.claimTrial().fold(
                onSuccess = { offer ->
                    // Sync once; if no servers were installed, wait briefly and retry once.
                    var imported = account.syncActiveService().getOrDefault(0)
                    if (imported == 0) {
                        // Only a zero count triggers this single retry, and a failed sync also
                        // counts as zero through getOrDefault.
                        delay(SYNC_RETRY_MS)
                        imported = account.syncActiveService().getOrDefault(0)
                    }
                    _ui.update { it.copy(claiming = false, justClaimed = true, offer = offer, installedServers = imported) }
                    onDone()
                },
                onFailure = { err ->
                    _ui.update { it.copy(claiming = false, error = (err as? ApiException)?.displayMessage ?: err.message) }
                    // Re-sync the offer after a failed claim.
                    refresh()
                },
            )
        }
    }

    fun dismissError() = _ui.update { it.copy(error = null) }
}
