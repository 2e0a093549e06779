/*
 * Loads the cosmetic catalogue from the account repository into one StateFlow of CosmeticsUiState,
 * and runs buy and equip actions against it. Each action sets busyId before it launches, so any
 * further buy or equip call is ignored until busyId is cleared. On success the catalogue is
 * quietly reloaded; on failure a user-facing message is stored in error.
 */
package com.alsarix.client.ui.cosmetics

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.alsarix.client.R
import com.alsarix.client.data.model.CosmeticItem
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.repository.AccountRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Cosmetic shop + equip. Only item ids and kinds are sent to the account repository.
 */
class CosmeticsViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(CosmeticsUiState())
    val ui: StateFlow<CosmeticsUiState> = _ui.asStateFlow()

    /**
     * The state starts with isLoading set to true, which matches this first load.
     */
    init { refresh() }

    fun refresh() {
        _ui.update { it.copy(error = null, isLoading = true) }
        viewModelScope.launch {
            account.cosmetics()
                .onSuccess { c -> _ui.update { it.copy(catalogue = c, isLoading = false) } }
                .onFailure { e -> _ui.update { it.copy(error = e.userMessage(getApplication()), isLoading = false) } }
        }
    }

    fun selectKind(kind: String) = _ui.update { it.copy(kind = kind) }

    fun buy(item: CosmeticItem) {
        // While an item is busy, every buy or equip call returns without doing anything.
        if (_ui.value.busyId != null) return
        _ui.update { it.copy(busyId = item.id, error = null) }
        viewModelScope.launch {
            account.buyCosmetic(item.id)
                .onSuccess {
                    // Equip immediately on purchase; the equip result is not checked.
                    account.equipCosmetic(item.id)
                    // busyId is cleared before reload runs, so the screen unlocks while the
                    // catalogue is fetched again.
                    _ui.update { it.copy(busyId = null, justBought = item.title) }
                    reload() // refresh the catalogue
                }
                .onFailure { e -> _ui.update { it.copy(busyId = null, error = e.userMessage(getApplication())) } }
        }
    }

    fun equip(item: CosmeticItem) {
        if (_ui.value.busyId != null) return
        _ui.update { it.copy(busyId = item.id, error = null) }
        viewModelScope.launch {
            // Tapping an item that is already equipped takes it off. Unequip is keyed by the
            // item's kind, while equip is keyed by its id.
            val result = if (item.equipped) account.unequipCosmetic(item.kind)
                         else account.equipCosmetic(item.id)
            result.onSuccess {
                _ui.update { it.copy(busyId = null) }
                reload()
            }.onFailure { e ->
                _ui.update { it.copy(busyId = null, error = e.userMessage(getApplication())) }
            }
        }
    }

    fun dismissBought() = _ui.update { it.copy(justBought = null) }

    fun dismissError() = _ui.update { it.copy(error = null) }

    /**
     * Unlike refresh, this leaves isLoading and error untouched. If the fetch fails, the old
     * catalogue is kept.
     */
    private suspend fun reload() {
        account.cosmetics().onSuccess { c -> _ui.update { it.copy(catalogue = c) } }
    }
}

/** Prefers the API's display message, then the exception message, then a generic error. */
private fun Throwable.userMessage(context: Context): String {
    // An ApiException whose displayMessage is null falls through to the exception's own message.
    if (this is ApiException) displayMessage?.let { return it }
    return message ?: context.getString(R.string.common_unknown_error)
}
