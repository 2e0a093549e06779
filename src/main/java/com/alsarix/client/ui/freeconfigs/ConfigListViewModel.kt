package com.alsarix.client.ui.freeconfigs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.model.FreeConfig
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Shared state for the free and emergency server lists. Both return the same
 * `FreeConfig` shape, so the list/loading/error logic is the same; only the
 * [source] fetch differs.
 */
abstract class ConfigListViewModel(
    application: Application,
    private val account: AccountRepository,
    private val source: suspend (AccountRepository) -> Result<List<FreeConfig>>,
) : AndroidViewModel(application) {

    /**
     * Declared before the init block, since initializers and init run in source order and
     * refresh() needs _ui already set.
     */
    private val _ui = MutableStateFlow(FreeConfigsUiState())
    val ui: StateFlow<FreeConfigsUiState> = _ui.asStateFlow()

    init { refresh() }

    /** Reloads the list and clears any prior error before doing so. */
    fun refresh() {
        // Set before the coroutine starts, so loading shows and any old error clears at once.
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            source(account)
                .onSuccess { configs ->
                    _ui.update { it.copy(isLoading = false, configs = configs) }
                }
                .onFailure { t ->
                    _ui.update {
                        it.copy(isLoading = false, error = t.userMessage(getApplication()))
                    }
                }
        }
    }

    /**
     * Adds a free config to the user's account. The id stays in
     * [FreeConfigsUiState.adding] while the request runs, so the button can't
     * be double-tapped; on success the row is marked as already added.
     */
    fun add(config: FreeConfig) {
        // Rows already added or with a request in flight are ignored, so repeated taps send one
        // request per id.
        if (config.alreadyAdded || config.id in _ui.value.adding) return
        _ui.update { it.copy(error = null, adding = it.adding + config.id) }
        viewModelScope.launch {
            account.addFreeConfig(config)
                .onSuccess {
                    // Marks by id in the list current at completion, so a refresh that finished
                    // meanwhile still gets the mark.
                    _ui.update {
                        it.copy(
                            adding = it.adding - config.id,
                            configs = it.configs.map { c ->
                                if (c.id == config.id) c.copy(alreadyAdded = true) else c
                            },
                            justAdded = config.title,
                        )
                    }
                }
                .onFailure { t ->
                    _ui.update {
                        it.copy(
                            adding = it.adding - config.id,
                            error = t.userMessage(getApplication()),
                        )
                    }
                }
        }
    }

    fun dismissAdded() = _ui.update { it.copy(justAdded = null) }
}
