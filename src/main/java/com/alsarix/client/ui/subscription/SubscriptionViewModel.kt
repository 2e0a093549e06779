/*
 * Backs a subscription screen by exposing the repository's subscriptions and auto-update settings
 * as StateFlows and turning user actions into repository calls launched in viewModelScope. Actions
 * that report a result go through work, which raises isWorking, stores a formatted string resource
 * in message for the UI to show and later clear with clearMessage, then lowers the flag.
 * Separately, init keeps a loop that refreshes stale subscriptions on the configured hour interval
 * while auto-update is enabled.
 */
package com.alsarix.client.ui.subscription

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.R
import com.alsarix.client.core.AppConfig
import com.alsarix.client.data.model.Subscription
import com.alsarix.client.data.repository.ProfileRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn

class SubscriptionViewModel(
    application: Application,
    private val repo: ProfileRepository
) : AndroidViewModel(application) {

    /**
     * The list starts empty until the repository emits; upstream collection stops 5 seconds after
     * the last collector leaves, so short configuration changes don't restart it.
     */
    val subscriptions: StateFlow<List<Subscription>> = repo.subscriptions
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _isWorking = MutableStateFlow(false)
    val isWorking: StateFlow<Boolean> = _isWorking.asStateFlow()
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    private fun string(resId: Int, vararg args: Any): String =
        getApplication<Application>().getString(resId, *args)

    fun clearMessage() { _message.value = null }

    val autoUpdate: StateFlow<Boolean> = repo.autoUpdateSubs
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val updateHours: StateFlow<Int> = repo.subUpdateHours
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppConfig.SUB_UPDATE_DEFAULT_HOURS)

    init {
        // Auto-update scheduler, running while the ViewModel is alive.
        // Whenever auto-update is enabled or the hours interval changes, run
        // an immediate check and schedule periodic re-checks. Other writes to the
        // store re-emit the same pair, which must not restart the check.
        viewModelScope.launch {
            // Pairing both settings and dropping repeated pairs lets only a real change reach
            // collectLatest, which cancels the previous loop, including a pending delay, before
            // starting over.
            repo.autoUpdateSubs.combine(repo.subUpdateHours) { enabled, hours -> enabled to hours }
                .distinctUntilChanged()
                .collectLatest { (enabled, hours) ->
                    if (!enabled) return@collectLatest
                    repo.updateStaleSubscriptions()
                    while (true) {
                        // Hours below 1 are raised to 1 so the loop can't spin; for example 6
                        // gives 21,600,000 ms between checks and 0 gives 3,600,000 ms.
                        delay(hours.coerceAtLeast(1) * 3_600_000L)
                        repo.updateStaleSubscriptions()
                    }
                }
        }
    }

    /**
     * Saving true also changes the pair seen by the init collector, which then runs its own
     * immediate check too.
     */
    fun setAutoUpdate(enabled: Boolean) {
        viewModelScope.launch {
            repo.setAutoUpdateSubs(enabled)
            if (enabled) repo.updateStaleSubscriptions()
        }
    }

    fun setUpdateHours(hours: Int) {
        viewModelScope.launch { repo.setSubUpdateHours(hours); if (autoUpdate.value) repo.updateStaleSubscriptions() }
    }

    fun addSubscription(url: String, name: String) {
        work {
            repo.addSubscription(url, name).fold(
                onSuccess = { string(R.string.msg_configs_added, it) },
                onFailure = { string(R.string.msg_failed, it.message ?: "") }
            )
        }
    }

    fun addManualLink(link: String) {
        work {
            repo.addManualLink(link).fold(
                onSuccess = { string(R.string.msg_config_added) },
                onFailure = { string(R.string.msg_failed, it.message ?: "") }
            )
        }
    }

    // Text starting with "http" is treated as a subscription URL,
    // anything else as a single config link.
    fun addFromText(text: String) {
        val clip = text.trim()
        if (clip.isBlank()) {
            _message.value = string(R.string.msg_no_text_found)
            return
        }
        if (clip.startsWith("http", ignoreCase = true)) {
            addSubscription(clip, "")
            return
        }
        addManualLink(clip)
    }

    fun update(id: String) {
        work {
            repo.updateSubscription(id).fold(
                onSuccess = { string(R.string.profile_servers_updated, it) },
                onFailure = { string(R.string.msg_failed, it.message ?: "") }
            )
        }
    }

    fun updateAll() {
        work {
            // The success message is returned whenever this call doesn't throw; a thrown error
            // becomes the failure message in work.
            repo.updateAllSubscriptions()
            string(R.string.msg_subs_updated)
        }
    }

    fun remove(id: String) {
        // Removal bypasses work, so it neither changes isWorking nor sets a message.
        viewModelScope.launch { repo.removeSubscription(id) }
    }

    private fun work(block: suspend () -> String) {
        // The flag is only raised inside the launched coroutine, so this check sees it once that
        // job has started.
        if (_isWorking.value) return
        viewModelScope.launch {
            _isWorking.value = true
            // Any exception from block becomes the failure string, with an empty argument when its
            // message is null, so the flag below is still reset.
            _message.value = try { block() } catch (e: Throwable) { string(R.string.msg_failed, e.message ?: "") }
            _isWorking.value = false
        }
    }
}
