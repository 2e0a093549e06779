package com.alsarix.client.ui.games

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Profile and daily streak of the games screen.
 *
 * A failed load keeps the values already shown; an error appears only when both the profile and
 * the streak fail. A failed claim always surfaces an error.
 */
class ProgressionViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(ProgressionUiState())
    val ui: StateFlow<ProgressionUiState> = _ui.asStateFlow()

    init {
        // Loads once on creation; later loads come only from refresh() calls.
        refresh()
    }

    fun dismissError() = _ui.update { it.copy(error = null) }
    fun dismissClaim() = _ui.update { it.copy(justClaimed = null) }

    /** Reloads the profile and streak. */
    fun refresh() {
        // Set before launching so the spinner shows at once and a stale error clears.
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // The two calls run one after the other; state changes only after both return.
            val profileResult = account.gameProfile()
            val streakResult = account.gameStreak()
            // One update applies both results; a failed result keeps the value already shown.
            _ui.update { current ->
                current.copy(
                    profile = profileResult.getOrNull() ?: current.profile,
                    streak = streakResult.getOrNull() ?: current.streak,
                    isLoading = false,
                    error = if (profileResult.isFailure && streakResult.isFailure) {
                        // When both fail, only the profile's error is shown.
                        profileResult.exceptionOrNull()?.userMessage(getApplication())
                    } else null,
                )
            }
        }
    }

    /** The day's claim. A second click while claiming is ignored in the VM, not just on the button. */
    fun claim() {
        // Returns while a claim is pending, so a double tap sends one request.
        if (_ui.value.isClaiming) return
        _ui.update { it.copy(isClaiming = true) }
        viewModelScope.launch {
            account.claimGameStreak()
                .onSuccess { claim ->
                    _ui.update { it.copy(isClaiming = false, justClaimed = claim) }
                    // Reloads the streak and the profile after the reward.
                    refresh()
                }
                .onFailure { error ->
                    _ui.update { it.copy(isClaiming = false, error = error.userMessage(getApplication())) }
                }
        }
    }
}
