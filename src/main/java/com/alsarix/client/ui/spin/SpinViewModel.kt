package com.alsarix.client.ui.spin

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.R
import com.alsarix.client.data.model.SpinResult
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Wheel-spin logic: load status, fire the request, then reveal after the animation. */
class SpinViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(SpinUiState())
    val ui: StateFlow<SpinUiState> = _ui.asStateFlow()

    // The server's verdict, applied once the wheel animation lands.
    private var pending: SpinResult? = null

    init { refresh() }

    fun refresh() {
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            account.spinStatus()
                .onSuccess { status -> _ui.update { it.copy(status = status, isLoading = false) } }
                .onFailure { e ->
                    _ui.update { it.copy(isLoading = false, error = e.userMessage(getApplication())) }
                }
        }
    }

    /** Starts a spin unless one is running or the current status doesn't allow it. */
    fun spin() {
        // Stops a second request while a spin or its animation is still running.
        if (_ui.value.isSpinning) return
        val status = _ui.value.status ?: return
        if (!status.canSpin) return

        // Clears the previous result and landing so the wheel cannot settle on a stale segment.
        _ui.update { it.copy(isSpinning = true, error = null, result = null, landingIndex = null) }
        viewModelScope.launch {
            account.spin()
                .onSuccess { result ->
                    // Land the wheel first; the reveal waits for the animation to settle.
                    _ui.update { it.copy(landingIndex = result.index) }
                    // onSpinSettled reveals only what is stored here. If it is called before this
                    // point, it does nothing.
                    pending = result
                }
                .onFailure { e ->
                    // Reloads the status so that canSpin matches the server after a failed spin.
                    refresh()
                    _ui.update { it.copy(isSpinning = false, error = e.userMessage(getApplication())) }
                }
        }
    }

    fun onSpinSettled() {
        val result = pending ?: return
        // Cleared first, so a repeated settle callback cannot reveal the same result twice.
        pending = null
        _ui.update { state ->
            state.copy(
                isSpinning = false,
                result = result,
                status = state.status?.copy(alreadySpun = true, todaysPrize = result.label),
            )
        }
    }

    fun dismissResult() = _ui.update { it.copy(result = null) }
    fun dismissError() = _ui.update { it.copy(error = null) }
}

/** Message to show for a failure: the API's display message, else the exception message, else a generic one. */
private fun Throwable.userMessage(context: Context): String =
    (this as? ApiException)?.displayMessage ?: message ?: context.getString(R.string.common_unknown_error)
