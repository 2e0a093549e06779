/*
 * Holds the coupons screen state and fills it from the account repository's prize coupons.
 * Construction triggers the first refresh. Each refresh sets the loading flag, then stores either
 * the coupon list or a readable error message.
 */
package com.alsarix.client.ui.coupons

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CouponsViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(CouponsUiState())
    val ui: StateFlow<CouponsUiState> = _ui.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        // Clearing the error means a retry hides the old failure while it loads, and coupons from
        // an earlier success stay in place.
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            account.prizeCoupons()
                .onSuccess { list ->
                    _ui.update { it.copy(isLoading = false, coupons = list) }
                }
                .onFailure { t ->
                    _ui.update { it.copy(isLoading = false, error = t.userMessage(getApplication())) }
                }
        }
    }
}
