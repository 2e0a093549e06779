package com.alsarix.client.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.model.Achievement
import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.repository.ProfileRepository
import com.alsarix.client.ping.DelayTester
import com.alsarix.client.service.VpnManager
import com.alsarix.client.util.IpInfoFetcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * State holder for the Home (Connect) screen: VPN state, traffic, the currently
 * selected profile (with a real latency probe), the live exit-IP info, and the
 * smart-connect preference.
 */
class HomeViewModel(private val repo: ProfileRepository) : ViewModel() {

    /**
     * These come straight from VpnManager and are shared, not scoped to this ViewModel.
     */
    val vpnState = VpnManager.state
    val traffic = VpnManager.traffic
    val connectedSince = VpnManager.connectedSince
    val lastError = VpnManager.lastError

    /** Subscription plan usage. */
    val userInfo = repo.userInfo.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** The profile that will be used when connecting (selected, else first). */
    val selectedProfile = combine(repo.profiles, repo.selectedProfileId) { list, id ->
        list.firstOrNull { it.id == id } ?: list.firstOrNull()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val smartConnect = repo.smartConnect.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val killSwitch = repo.killSwitch.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    /**
     * Starts as true, so the screen treats the first connect as already seen until the repository
     * emits its stored value.
     */
    val firstConnectSeen = repo.firstConnectSeen.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)
    val soundEnabled = repo.soundEnabled.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)
    val usageAlerts = repo.usageAlerts.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)
    val smartSuggest = repo.smartSuggest.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /** Earned achievements (id -> earnedAt ms) for badge rendering. */
    val achievements = repo.achievements.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** Newly earned achievement to show (null = nothing new to show). */
    private val _freshAchievement = MutableStateFlow<Achievement?>(null)
    val freshAchievement: StateFlow<Achievement?> = _freshAchievement.asStateFlow()

    /**
     * Pending quota-warning threshold (80 or 95) when the plan crosses it;
     * null when nothing to show.
     */
    private val _usageAlert = MutableStateFlow<Int?>(null)
    val usageAlert: StateFlow<Int?> = _usageAlert.asStateFlow()
    val booster = repo.booster.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val fragment = repo.fragment.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val batterySaver = repo.batterySaver.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val blockAds = repo.blockAds.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)
    val blockUdp = repo.blockUdp.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)
    val iranDirect = repo.iranDirect.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val iranDirectEffective = repo.iranDirectEffective.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val isVip = repo.isVip.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val appLock = repo.appLock.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val mtu = repo.customMtu.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val connectionMode = repo.connectionMode.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ConnectionMode.NORMAL)
    val dnsServers = repo.dnsServers.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    /** Total profiles in the library. */
    val profileCount = repo.profiles.sizes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    private val _ping = MutableStateFlow<Int?>(null)
    val ping: StateFlow<Int?> = _ping.asStateFlow()

    private val _ipInfo = MutableStateFlow<IpInfoFetcher.IpInfo?>(null)
    val ipInfo: StateFlow<IpInfoFetcher.IpInfo?> = _ipInfo.asStateFlow()

    private val _ipLoading = MutableStateFlow(false)
    val ipLoading: StateFlow<Boolean> = _ipLoading.asStateFlow()

    private var pingJob: Job? = null
    private var ipJob: Job? = null

    fun setSoundEnabled(on: Boolean) = viewModelScope.launch { repo.setSoundEnabled(on) }

    /** Toggle the plan-usage warnings (settings toggle). */
    fun setUsageAlerts(on: Boolean) = viewModelScope.launch { repo.setUsageAlerts(on) }

    /** Opt out of the smart-suggestion prompt (settings toggle). */
    fun setSmartSuggest(on: Boolean) = viewModelScope.launch { repo.setSmartSuggest(on) }

    fun markFirstConnectSeen() = viewModelScope.launch { repo.markFirstConnectSeen() }

    /** Clear the freshly earned achievement. */
    fun dismissAchievement() { _freshAchievement.value = null }

    /** Re-evaluate + persist achievements and surface the first newly earned one. */
    fun refreshAchievements() = viewModelScope.launch {
        // Only the first newly earned achievement is shown. When nothing new is earned, any
        // pending one is left as it is.
        repo.syncAchievements().firstOrNull()?.let { _freshAchievement.value = it }
    }

    /** Dismiss the in-app quota card and remember the warned level. */
    fun dismissUsageAlert() = viewModelScope.launch {
        // Persisting the level before clearing keeps the next checkUsage from raising the same
        // threshold again.
        _usageAlert.value?.let { repo.setUsageWarnedAt(it) }
        _usageAlert.value = null
    }

    /** Check the plan usage and warn at 80% / 95%. */
    fun checkUsage() = viewModelScope.launch {
        if (!repo.usageAlerts.first()) return@launch
        val info = repo.userInfo.first() ?: return@launch
        if (info.total <= 0) return@launch
        // Integer percentage truncates: used 850 of total 1000 gives 85, which maps to level 80,
        // and 949 of 1000 gives 94, still level 80.
        val pct = (info.used * 100 / info.total).toInt()
        val warnedAt = repo.usageWarnedAt.first()
        val level = when {
            pct >= 95 -> 95
            pct >= 80 -> 80
            else -> null
        }
        // Comparing against the stored level shows each threshold once: with warnedAt 80, usage at
        // 90% raises nothing, but 96% raises 95.
        if (level != null && level > warnedAt) {
            _usageAlert.value = level
        } else if (level == null && warnedAt != 0) {
            repo.setUsageWarnedAt(0) // usage dropped below the thresholds — re-arm alerts
        }
    }

    fun setSmartConnect(enabled: Boolean) = viewModelScope.launch { repo.setSmartConnect(enabled) }
    fun setKillSwitch(enabled: Boolean) = viewModelScope.launch { repo.setKillSwitch(enabled) }
    fun setBooster(enabled: Boolean) = viewModelScope.launch { repo.setBooster(enabled) }
    fun setFragment(enabled: Boolean) = viewModelScope.launch { repo.setFragment(enabled) }
    fun setBatterySaver(enabled: Boolean) = viewModelScope.launch { repo.setBatterySaver(enabled) }
    fun setBlockAds(enabled: Boolean) = viewModelScope.launch { repo.setBlockAds(enabled) }
    fun setBlockUdp(enabled: Boolean) = viewModelScope.launch { repo.setBlockUdp(enabled) }
    fun setIranDirect(enabled: Boolean) = viewModelScope.launch { repo.setIranDirect(enabled) }
    fun setAppLock(enabled: Boolean) = viewModelScope.launch { repo.setAppLock(enabled) }
    fun setMtu(mtu: Int) = viewModelScope.launch { repo.setCustomMtu(mtu) }
    fun setConnectionMode(mode: ConnectionMode) = viewModelScope.launch { repo.setConnectionMode(mode) }
    fun setDnsServers(servers: String) = viewModelScope.launch { repo.setDnsServers(servers) }
    fun selectProfile(id: String) = viewModelScope.launch { repo.selectProfile(id) }

    /**
     * Fetch the exit IP info. Retries once after 1.5 s when the first attempt
     * returns nothing.
     */
    fun refreshIpInfo(connected: Boolean) {
        // Only the latest request may write ipInfo, so an earlier fetch cannot overwrite a newer
        // one.
        ipJob?.cancel()
        ipJob = viewModelScope.launch {
            _ipLoading.value = true
            var info = IpInfoFetcher.fetch(connected)
            if (info == null) {
                // Retries only once; if both attempts return null, ipInfo becomes null and the
                // stale value is cleared.
                delay(1500)
                info = IpInfoFetcher.fetch(connected)
            }
            _ipInfo.value = info
            _ipLoading.value = false
        }
    }

    /** Measure real latency for the current profile + record it. */
    fun measurePing() {
        val profile = selectedProfile.value ?: return
        // Cancelling the previous probe stops a stale result for a previously selected profile
        // from overwriting the new one.
        pingJob?.cancel()
        pingJob = viewModelScope.launch {
            _ping.value = null
            val ms = DelayTester.realDelay(profile)
            // Non-positive results are shown as -1, while null means a measurement is in progress.
            _ping.value = if (ms <= 0) -1 else ms
            // A result of 0 is not recorded; negative failures are recorded and later count as
            // FAILED_PING_MS.
            if (ms != 0) repo.recordPings(mapOf(profile.id to ms))
        }
    }

    // ── Smart suggestion ────────────────────────────────
    /** A recommended better server: keep your current one, try this instead. */
    data class Suggestion(
        val currentName: String,
        val betterId: String,
        val betterName: String,
    )

    private val _suggestion = MutableStateFlow<Suggestion?>(null)
    val suggestion: StateFlow<Suggestion?> = _suggestion.asStateFlow()

    private var probingAlternatives = false

    fun dismissSuggestion() { _suggestion.value = null }

    fun acceptSuggestion() {
        val s = _suggestion.value ?: return
        val betterId = s.betterId ?: return
        // Cleared before switching, so the same suggestion is not shown again for the newly
        // selected profile.
        _suggestion.value = null
        selectProfile(betterId)
    }

    /**
     * Evaluate whether the selected profile is slow (its median ping is at or
     * above [SUGGEST_MIN_MS]). If so, recommend the best alternative — from
     * ping history when there is enough of it, otherwise by actively probing a
     * handful of other profiles once. Never switches automatically.
     */
    fun checkSuggestion() = viewModelScope.launch {
        if (!repo.smartSuggest.first()) return@launch
        val current = selectedProfile.value ?: return@launch
        val history = repo.pingHistory.first()
        val all = repo.profiles.first()
        val currentMedian = history[current.id]?.medianPing() ?: return@launch
        if (currentMedian < SUGGEST_MIN_MS) return@launch // already fast
        val candidates = all.filter { it.id != current.id }
        if (candidates.isEmpty()) return@launch

        var bestId: String? = null
        var bestName: String? = null
        // Sentinel, so the first candidate with a median always wins; bestId stays null when none
        // had one.
        var bestScore = Int.MAX_VALUE

        // 1) Prefer alternatives with enough passive history.
        for (c in candidates) {
            // Candidates without enough samples are skipped here, so step 2 runs only when no
            // candidate has a median.
            val m = history[c.id]?.medianPing() ?: continue
            if (m < bestScore) { bestScore = m; bestId = c.id; bestName = c.displayName }
        }

        // 2) No/insufficient history — probe a few once.
        if (bestId == null) {
            // Keeps overlapping calls from probing at the same time; the finally block clears it
            // even when the coroutine is cancelled or the probe throws.
            if (probingAlternatives) return@launch
            probingAlternatives = true
            try {
                val probed = mutableMapOf<String, Int>()
                val sample = candidates.take(MAX_PROBED_ALTERNATIVES)
                DelayTester.pingAll(sample) { id, ms -> probed[id] = ms }
                // Results of -1 are left out of history, while other values, including other
                // non-positive ones, are recorded.
                repo.recordPings(probed.filterValues { it != -1 })
                for (c in sample) {
                    val m = probed[c.id] ?: continue
                    // Scored the same way as medianPing, so a failed probe counts as
                    // FAILED_PING_MS rather than as a very fast reply.
                    val score = if (m <= 0) FAILED_PING_MS else m
                    if (score < bestScore) { bestScore = score; bestId = c.id; bestName = c.displayName }
                }
            } finally {
                probingAlternatives = false
            }
        }

        val name = bestName ?: return@launch
        // Only when it's meaningfully AND substantially better — no nagging.
        val meaningful = bestScore * 2 <= currentMedian && currentMedian - bestScore >= SUGGEST_MIN_GAIN_MS
        if (meaningful) {
            _suggestion.value = Suggestion(
                currentName = current.displayName,
                betterId = bestId ?: return@launch,
                betterName = name,
            )
        }
    }

    /** Median of the samples, failed (<=0) pings counted as [FAILED_PING_MS]; null when too few samples. */
    private fun List<Int>.medianPing(): Int? {
        // Fewer than SUGGEST_MIN_SAMPLES samples yields null, which callers treat as no usable
        // history.
        if (size < SUGGEST_MIN_SAMPLES) return null
        // Failed samples become FAILED_PING_MS, so they sort to the top and pull the median up.
        // For an even count this takes the upper middle: [100, 0, 300, 200] becomes [100, 200,
        // 300, 3000], and the result is 300.
        val sorted = map { if (it <= 0) FAILED_PING_MS else it }.sorted()
        return sorted[sorted.size / 2]
    }

    private companion object {
        /** Median ping at or above which the current server counts as slow. */
        const val SUGGEST_MIN_MS = 250
        /** Minimum samples required before any recommendation is made. */
        const val SUGGEST_MIN_SAMPLES = 4
        /** Alternative must be at least this much faster (ms). */
        const val SUGGEST_MIN_GAIN_MS = 150
        /** Scoring value assigned to failed (<=0) probes. */
        const val FAILED_PING_MS = 3000
        /** Cap on how many alternatives a single probe evaluates. */
        const val MAX_PROBED_ALTERNATIVES = 8
    }
}
