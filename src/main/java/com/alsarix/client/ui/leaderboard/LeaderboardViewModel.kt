/*
 * Fetches the leaderboard from the account repository when the view model is created and on every
 * load call. It publishes the loading flag, the board and the error through a read-only state
 * flow.
 */
package com.alsarix.client.ui.leaderboard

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

class LeaderboardViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(LeaderboardUiState())
    val ui: StateFlow<LeaderboardUiState> = _ui.asStateFlow()

    init { load() }

    fun load() {
        // Set before the launch, so observers see loading and no stale error right away; any board
        // from before is kept.
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            account.leaderboard()
                .onSuccess { board ->
                    _ui.update { it.copy(isLoading = false, board = board, error = null) }
                }
                .onFailure { e ->
                    _ui.update {
                        // A failure keeps any earlier board. The message is ApiException's display
                        // text if there is one, else the throwable's own message, which may be
                        // null.
                        it.copy(
                            isLoading = false,
                            error = (e as? ApiException)?.displayMessage ?: e.message,
                        )
                    }
                }
        }
    }
}
