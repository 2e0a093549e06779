/*
 * Fetches the user's referral data from AccountRepository when the view model is created and on
 * each load call, and exposes the result as one ReferralUiState stream.
 */
package com.alsarix.client.ui.referral

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReferralViewModel(application: Application, private val account: AccountRepository) :
    AndroidViewModel(application) {

    private val _ui = MutableStateFlow(ReferralUiState())
    val ui: StateFlow<ReferralUiState> = _ui.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Clears the old error but keeps any earlier referral, so a retry still has the last data
        // while it loads.
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // Error text is ApiException.displayMessage when available, else the throwable's
            // message, which may be null.
            account.referral()
                .onSuccess { r -> _ui.update { it.copy(isLoading = false, referral = r, error = null) } }
                .onFailure { e -> _ui.update { it.copy(isLoading = false, error = (e as? ApiException)?.displayMessage ?: e.message) } }
        }
    }
}
