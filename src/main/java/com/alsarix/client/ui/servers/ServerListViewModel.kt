package com.alsarix.client.ui.servers

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.R
import com.alsarix.client.core.AppConfig
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.Subscription
import com.alsarix.client.data.repository.ProfileRepository
import com.alsarix.client.ping.DelayTester
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ServerListViewModel(
    application: Application,
    private val repo: ProfileRepository
) : AndroidViewModel(application) {

    /**
     * Upstream stays collected for 5 seconds after the last subscriber leaves, which survives
     * brief gaps such as a configuration change.
     */
    val profiles = repo.profiles.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val subscriptions = repo.subscriptions.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val selectedId = repo.selectedProfileId.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private fun string(resId: Int, vararg args: Any): String =
        getApplication<Application>().getString(resId, *args)

    /**
     * Maps config id to delay; -1 means a test is in flight and -2 means dead.
     */
    private val _pings = MutableStateFlow<Map<String, Int>>(emptyMap())
    val pings: StateFlow<Map<String, Int>> = _pings.asStateFlow()

    private val _isPinging = MutableStateFlow(false)
    val isPinging: StateFlow<Boolean> = _isPinging.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    val autoPing = repo.autoPing.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)
    val autoPingMinutes = repo.autoPingMinutes.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AppConfig.AUTO_PING_DEFAULT_MINUTES)
    val configCategories = repo.configCategories.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())
    val customCategories = repo.customCategories.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Dead (-2) configs detected after a ping; drives the cleanup prompt.
    private val _showCleanup = MutableStateFlow(false)
    val showCleanup: StateFlow<Boolean> = _showCleanup.asStateFlow()

    fun clearMessage() { _message.value = null }

    /** Persist the auto-ping schedule; the collector in init reacts to the change. */
    fun setAutoPing(enabled: Boolean, minutes: Int) = viewModelScope.launch {
        repo.setAutoPing(enabled, minutes)
    }

    // Restart auto-ping whenever the setting changes, so toggling/interval edits
    // take effect immediately.
    init {
        viewModelScope.launch {
            // collectLatest cancels the running loop whenever either setting changes, so only one
            // schedule is ever active; other writes to the store re-emit the same pair.
            kotlinx.coroutines.flow.combine(repo.autoPing, repo.autoPingMinutes) { e, m -> e to m }
                .distinctUntilChanged()
                .collectLatest { (enabled, minutes) ->
                    // Periodically ping all configs while enabled; cancelled on change/exit.
                    if (!enabled) return@collectLatest
                    // The interval is floored at one minute, so 5 gives 300_000 ms and 0 or a
                    // negative value gives 60_000 ms instead of a busy loop.
                    val interval = minutes.coerceAtLeast(AppConfig.AUTO_PING_MIN_MINUTES).toLong() * 60_000L
                    while (true) {
                        // The delay comes first, so the first automatic ping runs one full
                        // interval after enabling, not immediately.
                        delay(interval)
                        if (!_isPinging.value) pingAll()
                    }
                }
        }
    }

    fun select(id: String) = viewModelScope.launch { repo.selectProfile(id) }

    fun remove(id: String) = viewModelScope.launch { repo.removeProfile(id) }

    fun addManualLink(link: String) {
        val trimmed = link.trim()
        // The check runs after trimming, so whitespace-only input counts as empty.
        if (trimmed.isBlank()) {
            _message.value = string(R.string.msg_no_text_found); return
        }
        viewModelScope.launch {
            repo.addManualLinks(trimmed)
                .onSuccess { _message.value = string(R.string.msg_configs_added, it) }
                .onFailure { _message.value = string(R.string.msg_failed, it.message ?: "") }
        }
    }

    /** Save an edited config. */
    fun saveProfile(profile: ProfileConfig) {
        viewModelScope.launch {
            repo.saveEditedProfile(profile)
                .onSuccess { _message.value = string(R.string.msg_config_saved) }
                .onFailure { _message.value = string(R.string.msg_failed, it.message ?: "") }
        }
    }

    fun updateProfile(id: String, link: String, remark: String) {
        val trimmed = link.trim()
        if (trimmed.isBlank()) { _message.value = string(R.string.msg_link_empty); return }
        viewModelScope.launch {
            repo.updateProfile(id, trimmed, remark)
                .onSuccess { _message.value = string(R.string.msg_config_edited) }
                .onFailure { _message.value = string(R.string.msg_failed, it.message ?: "") }
        }
    }

    /** Run the batch tester against every config and store + persist the results. */
    fun pingAll() {
        // Skips a second run while one is active; the auto-ping loop checks the same flag.
        if (_isPinging.value) return
        viewModelScope.launch {
            _isPinging.value = true
            // Reads the repository directly because profiles.value stays at the initial empty list
            // while nothing collects it.
            val current = repo.profiles.first()
            // mark all as "testing"
            _pings.update { old -> old + current.associate { it.id to -1 } }
            // Only this run's reported results are persisted, so no in-flight -1 is ever stored.
            val results = mutableMapOf<String, Int>()
            DelayTester.pingAll(current) { id, delay ->
                results[id] = delay
                _pings.update { it + (id to delay) }
            }
            repo.applyPingResults(results)
            repo.recordPings(results)
            _isPinging.value = false
            // Show the "remove dead configs?" prompt if any.
            _showCleanup.value = deadIds().isNotEmpty()
        }
    }

    /** Ping one config (the row's ping action), reported and stored like [pingAll]'s results. */
    fun ping(profile: ProfileConfig) = viewModelScope.launch {
        _pings.update { it + (profile.id to -1) }
        val delay = DelayTester.realDelay(profile).let { if (it > 0) it else -2 }
        _pings.update { it + (profile.id to delay) }
        repo.applyPingResults(mapOf(profile.id to delay))
        repo.recordPings(mapOf(profile.id to delay))
    }

    /** Assign an existing config to a category (by its link key; falls back to id). */
    fun assignCategory(profile: ProfileConfig, category: String) = viewModelScope.launch {
        repo.setConfigCategory(profile.rawLink.ifBlank { profile.id }, category)
    }

    fun addCategory(name: String) = viewModelScope.launch { repo.addCustomCategory(name) }

    fun dismissCleanup() { _showCleanup.value = false }

    /** Delete every config that failed the latest ping. */
    fun cleanupDead() = viewModelScope.launch {
        // The dead set is recomputed at call time, so it reflects the latest results rather than
        // those from when the prompt appeared.
        repo.removeProfiles(deadIds())
        _showCleanup.value = false
    }

    /**
     * A fresh result from this session wins over the stored ping; -2 marks a dead config.
     */
    private fun deadIds(): Set<String> =
        profiles.value.filter { (_pings.value[it.id] ?: it.ping) == -2 }.map { it.id }.toSet()
}
