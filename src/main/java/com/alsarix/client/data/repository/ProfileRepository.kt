/*
 * Manages VPN subscriptions, the flat list of server profiles, the selected server and many app
 * settings, all stored in AppPreferences. SubscriptionFetcher downloads a subscription, and
 * ConfigParser parses links the user pastes. Each mutation reads the current stored list once with
 * first(), builds a new list and saves the whole list back. Most methods that add or remove
 * profiles also adjust the saved selection. Reads go through the Flow properties, which hand out
 * the AppPreferences flows directly, so collectors see every write made here.
 */
package com.alsarix.client.data.repository

import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.model.Achievement
import com.alsarix.client.data.model.AchievementRules
import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.model.ConnectionProfile
import com.alsarix.client.data.model.DayTotal
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.SessionRecord
import com.alsarix.client.data.model.Subscription
import com.alsarix.client.data.model.SubscriptionUserInfo
import com.alsarix.client.data.remote.SubscriptionFetcher
import com.alsarix.client.parser.ConfigParser
import java.net.URI
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

/** Source of truth for subscriptions and the flattened list of server profiles. */
class ProfileRepository(
    private val prefs: AppPreferences,
    private val fetcher: SubscriptionFetcher,
) {
    val subscriptions: Flow<List<Subscription>> = prefs.subscriptions
    val profiles: Flow<List<ProfileConfig>> = prefs.profiles
    val selectedProfileId: Flow<String?> = prefs.selectedProfileId
    /**
     * Recomputed whenever subscriptions, profiles or the selection emit. Example: the selected
     * server belongs to subscription B, whose userInfo is null, and A has usage info; the first
     * lookup finds nothing, so A's info is returned. The result is null only when no subscription
     * has any userInfo.
     */
    val userInfo: Flow<SubscriptionUserInfo?> =
        combine(prefs.subscriptions, prefs.profiles, prefs.selectedProfileId) { subs, profs, selId ->
            // Prefer usage info from the subscription backing the currently
            // selected server, falling back to the first one that has any.
            val selectedSubId = profs.firstOrNull { it.id == selId }?.subscriptionId
            subs.firstOrNull { it.id == selectedSubId && it.userInfo != null }?.userInfo
                ?: subs.firstNotNullOfOrNull { it.userInfo }
        }
    /**
     * These settings flows are the AppPreferences flows themselves, unwrapped; defaults and
     * storage format are decided there.
     */
    val smartConnect: Flow<Boolean> = prefs.smartConnect
    val killSwitch: Flow<Boolean> = prefs.killSwitch
    val firstConnectSeen: Flow<Boolean> = prefs.firstConnectSeen
    val soundEnabled: Flow<Boolean> = prefs.soundEnabled
    val usageAlerts: Flow<Boolean> = prefs.usageAlerts
    val smartSuggest: Flow<Boolean> = prefs.smartSuggest
    val usageWarnedAt: Flow<Int> = prefs.usageWarnedAt
    // Achievement ids → unlock time.
    val achievements: Flow<Map<String, Long>> = prefs.achievements
    // Per-server latency history.
    val pingHistory: Flow<Map<String, List<Int>>> = prefs.pingHistory
    val autoUpdateSubs: Flow<Boolean> = prefs.autoUpdateSubs
    val subUpdateHours: Flow<Int> = prefs.subUpdateHours
    val booster: Flow<Boolean> = prefs.booster
    val fragment: Flow<Boolean> = prefs.fragment
    val batterySaver: Flow<Boolean> = prefs.batterySaver
    val blockAds: Flow<Boolean> = prefs.blockAds
    val blockUdp: Flow<Boolean> = prefs.blockUdp
    val iranDirect: Flow<Boolean> = prefs.iranDirect
    val iranDirectEffective: Flow<Boolean> = prefs.iranDirectEffective
    val isVip: Flow<Boolean> = prefs.isVip
    val appLock: Flow<Boolean> = prefs.appLock
    val dailyTotals: Flow<List<DayTotal>> = prefs.dailyTotals
    val connectionProfiles: Flow<List<ConnectionProfile>> = prefs.connectionProfiles
    val scheduleEnabled: Flow<Boolean> = prefs.scheduleEnabled
    val scheduleOnMinute: Flow<Int> = prefs.scheduleOnMinute
    val scheduleOffMinute: Flow<Int> = prefs.scheduleOffMinute
    val scheduleDays: Flow<Int> = prefs.scheduleDays
    val customMtu: Flow<Int> = prefs.customMtu
    val connectionMode: Flow<ConnectionMode> = prefs.connectionMode
    val dnsServers: Flow<String> = prefs.dnsServers
    val configCategories: Flow<Map<String, String>> = prefs.configCategories
    val customCategories: Flow<List<String>> = prefs.customCategories
    val autoPing: Flow<Boolean> = prefs.autoPing
    val autoPingMinutes: Flow<Int> = prefs.autoPingMinutes
    val allowedApps: Flow<Set<String>> = prefs.allowedApps
    val sessions: Flow<List<SessionRecord>> = prefs.sessions

    /**
     * Falls back to the first stored profile when no id is saved or the saved id no longer matches
     * any profile. Returns null only when the profile list is empty.
     */
    suspend fun selectedProfile(): ProfileConfig? {
        val id = prefs.selectedProfileId.first()
        val all = prefs.profiles.first()
        return all.firstOrNull { it.id == id } ?: all.firstOrNull()
    }

    suspend fun selectProfile(id: String) = prefs.setSelectedProfile(id)

    /** Fetch a subscription URL, store it, and merge its profiles in. */
    suspend fun addSubscription(url: String, name: String = ""): Result<Int> {
        // The id is created before fetching and passed to the fetcher. updateSubscription and
        // removeSubscription later match it against each profile's subscriptionId to find this
        // subscription's servers.
        val subId = UUID.randomUUID().toString()
        // A failed fetch passes through unchanged. Anything thrown inside the block, including the
        // empty-list error, becomes a failure. That check runs before any save, so an empty
        // subscription stores nothing.
        return fetcher.fetch(url, subId).mapCatching { fetched ->
            if (fetched.profiles.isEmpty()) error("No servers found in this subscription link")

            val subs = prefs.subscriptions.first().toMutableList()
            subs.add(
                Subscription(
                    id = subId,
                    name = name.ifBlank { deriveName(url) },
                    url = url,
                    lastUpdated = System.currentTimeMillis(),
                    profileCount = fetched.profiles.size,
                    userInfo = fetched.userInfo,
                ),
            )
            // The subscription record is saved before its profiles are appended. Both lists are
            // read fresh from preferences, not from a snapshot taken before the fetch.
            prefs.saveSubscriptions(subs)

            val profs = prefs.profiles.first().toMutableList()
            profs.addAll(fetched.profiles)
            prefs.saveProfiles(profs)

            // An existing selection is kept. Only when nothing is selected does the first fetched
            // server become the selected one.
            if (prefs.selectedProfileId.first() == null) {
                prefs.setSelectedProfile(fetched.profiles.first().id)
            }
            fetched.profiles.size
        }
    }

    /** Re-fetch one subscription and replace its servers. */
    suspend fun updateSubscription(id: String): Result<Int> {
        // This snapshot is read before the network fetch, and the mapping below rewrites
        // subscriptions from it rather than re-reading.
        val allSubs = prefs.subscriptions.first()
        val sub = allSubs.firstOrNull { it.id == id }
            ?: return Result.failure(IllegalArgumentException("Subscription not found"))
        return fetcher.fetch(sub.url, id).mapCatching { fetched ->
            val profs = prefs.profiles.first().filterNot { it.subscriptionId == id } + fetched.profiles
            prefs.saveProfiles(profs)

            val subs = allSubs.map {
                if (it.id == id) it.copy(
                    lastUpdated = System.currentTimeMillis(),
                    profileCount = fetched.profiles.size,
                    userInfo = fetched.userInfo,
                ) else it
            }
            prefs.saveSubscriptions(subs)
            // Besides the per-subscription copy, the userInfo of whichever subscription was
            // updated last is also saved on its own.
            prefs.saveUserInfo(fetched.userInfo)
            fetched.profiles.size
        }
    }

    /**
     * Runs sequentially. Each updateSubscription returns its own Result, which is discarded here.
     * runCatching only sees exceptions thrown outside those results, so a failed fetch still
     * yields success.
     */
    suspend fun updateAllSubscriptions(): Result<Unit> {
        return runCatching {
            prefs.subscriptions.first().forEach { updateSubscription(it.id) }
        }
    }

    /**
     * An unknown id just rewrites both lists unchanged.
     */
    suspend fun removeSubscription(id: String) {
        val subs = prefs.subscriptions.first().filterNot { it.id == id }
        prefs.saveSubscriptions(subs)
        val profs = prefs.profiles.first().filterNot { it.subscriptionId == id }
        prefs.saveProfiles(profs)
        // Keep a valid selection.
        if (profs.none { it.id == prefs.selectedProfileId.first() }) prefs.setSelectedProfile(profs.firstOrNull()?.id)
    }

    /** Manually import a single config link. */
    suspend fun addManualLink(link: String): Result<Unit> {
        return runCatching {
            // A link that does not parse fails the Result before the stored list is read or
            // written. The new profile is appended without checking for duplicates.
            val profile = ConfigParser.parseLink(link) ?: error("Unrecognised or invalid config link")
            val profs = prefs.profiles.first().toMutableList()
            profs.add(profile)
            prefs.saveProfiles(profs)
            if (prefs.selectedProfileId.first() == null) prefs.setSelectedProfile(profile.id)
        }
    }

    /** Import every config found in pasted text as standalone servers (no
     *  subscription record). Returns how many were added. */
    suspend fun addManualLinks(text: String): Result<Int> {
        return runCatching {
            // The whole pasted text goes to the subscription parser, so many links can be imported
            // in one call. The Result carries how many profiles were appended, for example 5.
            val profiles = ConfigParser.parseSubscription(text)
            if (profiles.isEmpty()) error("No valid config found")
            val profs = prefs.profiles.first().toMutableList()
            profs.addAll(profiles)
            prefs.saveProfiles(profs)
            if (prefs.selectedProfileId.first() == null) prefs.setSelectedProfile(profiles.first().id)
            profiles.size
        }
    }

    /** Replace a config's connection link in place (keeps its id and
     *  subscription membership; a blank remark takes the link's own). */
    suspend fun updateProfile(id: String, link: String, remark: String): Result<Unit> {
        return runCatching {
            val profs = prefs.profiles.first()
            // An unknown id or an unparsable link throws before anything is saved, leaving the
            // list untouched.
            val existing = profs.firstOrNull { it.id == id } ?: error("Config not found")
            val parsed = ConfigParser.parseLink(link.trim()) ?: error("Unrecognised or invalid config link")
            val trimmedRemark = remark.trim()
            val updated = parsed.copy(
                id = existing.id,
                remark = if (trimmedRemark.isBlank()) parsed.remark else trimmedRemark,
                subscriptionId = existing.subscriptionId,
                ping = -1,
            )
            // Mapping over the list keeps the edited config at its original position.
            prefs.saveProfiles(profs.map { if (it.id == id) updated else it })
        }
    }

    /**
     * Persist a config edited field-by-field. Unlike [updateProfile], which
     * re-parses a connection link, this keeps every field the caller set on
     * [profile]; only the stored latency is reset.
     */
    suspend fun saveEditedProfile(profile: ProfileConfig): Result<Unit> {
        return runCatching {
            val profs = prefs.profiles.first()
            if (profs.none { it.id == profile.id }) error("Config not found")
            // The caller's object replaces the stored one at the same position. Only ping is
            // overwritten, with -1.
            prefs.saveProfiles(profs.map { if (it.id == profile.id) profile.copy(ping = -1) else it })
        }
    }

    suspend fun removeProfile(id: String) {
        val profs = prefs.profiles.first().filterNot { it.id == id }
        prefs.saveProfiles(profs)
        // The selection moves only when the deleted config was the selected one. It moves to the
        // first remaining config, or to null when the list becomes empty.
        if (prefs.selectedProfileId.first() == id) prefs.setSelectedProfile(profs.firstOrNull()?.id)
        // Drop the deleted config's latency history.
        prefs.prunePingHistory(profs.mapTo(HashSet()) { it.id })
    }

    /** Delete many configs at once. */
    suspend fun removeProfiles(ids: Set<String>) {
        // Returning early for an empty set avoids rewriting the list and pruning for nothing.
        if (ids.isEmpty()) return
        val profs = prefs.profiles.first().filterNot { it.id in ids }
        prefs.saveProfiles(profs)
        val selected = prefs.selectedProfileId.first()
        // Unlike removeProfile, this resets any selection that is missing from the remaining list,
        // even one that was already stale before the call.
        if (selected != null && profs.none { it.id == selected }) {
            prefs.setSelectedProfile(profs.firstOrNull()?.id)
        }
        prefs.prunePingHistory(profs.mapTo(HashSet()) { it.id })
    }

    /** Assign a config to a category. */
    suspend fun setConfigCategory(key: String, category: String?) =
        prefs.setConfigCategory(key, category.orEmpty())

    /** Create a custom category (no-op if blank or it already exists). */
    suspend fun addCustomCategory(name: String) {
        val trimmed = name.trim()
        if (trimmed.isBlank()) return
        val existing = prefs.customCategories.first()
        // Comparison ignores case. Example: with "Work" already stored, adding " work " trims to
        // "work", matches, and changes nothing.
        if (existing.any { it.equals(trimmed, ignoreCase = true) }) return
        prefs.setCustomCategories(existing + trimmed)
    }

    /** Persist the outcome of a bulk ping test onto the profile list. */
    suspend fun applyPingResults(results: Map<String, Int>) {
        // An empty result map skips the write.
        if (results.isEmpty()) return
        // Profiles with no entry keep their previous ping, and result ids that match no profile
        // are ignored. Example: results {a→120} sets only profile a.
        val profs = prefs.profiles.first().map { p ->
            results[p.id]?.let { p.copy(ping = it) } ?: p
        }
        prefs.saveProfiles(profs)
    }

    /**
     * Each setter below forwards straight to the matching AppPreferences write, with no checks in
     * this class.
     */
    suspend fun markFirstConnectSeen() = prefs.setFirstConnectSeen()
    suspend fun setSoundEnabled(enabled: Boolean) = prefs.setSoundEnabled(enabled)
    suspend fun setUsageAlerts(enabled: Boolean) = prefs.setUsageAlerts(enabled)
    suspend fun setSmartSuggest(enabled: Boolean) = prefs.setSmartSuggest(enabled)
    suspend fun setUsageWarnedAt(percent: Int) = prefs.setUsageWarnedAt(percent)

    /**
     * Unlike applyPingResults, this leaves the profile list itself untouched.
     */
    suspend fun recordPings(samples: Map<String, Int>) = prefs.recordPings(samples)

    /**
     * Evaluate achievement rules against the current sessions and stamp any
     * newly met ones. Returns the achievements that were just unlocked.
     */
    suspend fun syncAchievements(): List<Achievement> {
        val sessions = prefs.sessions.first()
        val configs = prefs.profiles.first().size
        val unlocked = prefs.achievements.first().keys
        // The rules see the whole session history and the current number of configs. Anything
        // already in the stored achievement map is dropped, so repeated calls return an empty list
        // once everything earned has been stamped.
        val newly = AchievementRules.earned(sessions, configs)
            .filter { it.id !in unlocked }
        val now = System.currentTimeMillis()
        // All achievements unlocked in one call share the same timestamp.
        for (a in newly) prefs.unlockAchievement(a.id, now)
        return newly
    }
    suspend fun setSmartConnect(enabled: Boolean) = prefs.setSmartConnect(enabled)
    suspend fun setKillSwitch(enabled: Boolean) = prefs.setKillSwitch(enabled)
    suspend fun setAutoUpdateSubs(enabled: Boolean) = prefs.setAutoUpdateSubs(enabled)
    suspend fun setSubUpdateHours(hours: Int) = prefs.setSubUpdateHours(hours)
    suspend fun setBooster(enabled: Boolean) = prefs.setBooster(enabled)
    suspend fun setFragment(enabled: Boolean) = prefs.setFragment(enabled)
    suspend fun setBatterySaver(enabled: Boolean) = prefs.setBatterySaver(enabled)
    suspend fun setBlockAds(enabled: Boolean) = prefs.setBlockAds(enabled)
    suspend fun setBlockUdp(enabled: Boolean) = prefs.setBlockUdp(enabled)
    suspend fun setIranDirect(enabled: Boolean) = prefs.setIranDirect(enabled)
    suspend fun setAppLock(enabled: Boolean) = prefs.setAppLock(enabled)
    suspend fun setSchedule(enabled: Boolean, onMinute: Int, offMinute: Int, days: Int) =
        prefs.setSchedule(enabled, onMinute, offMinute, days)
    suspend fun saveConnectionProfiles(profiles: List<ConnectionProfile>) =
        prefs.saveConnectionProfiles(profiles)

    /** Apply a connection profile's settings. */
    suspend fun applyConnectionProfile(profile: ConnectionProfile) =
        prefs.applyConnectionProfile(profile)

    /** Set the custom MTU override. */
    suspend fun setCustomMtu(mtu: Int) = prefs.setCustomMtu(mtu)

    /** Choose the VPN connection mode. */
    suspend fun setConnectionMode(mode: ConnectionMode) = prefs.setConnectionMode(mode)

    /** Persist the DNS server override. */
    suspend fun setDnsServers(servers: String) = prefs.setDnsServers(servers)

    /** Re-fetch every subscription whose auto-update interval has elapsed. */
    suspend fun updateStaleSubscriptions(): Result<Unit> {
        return runCatching {
            val now = System.currentTimeMillis()
            // Hours below 1 are raised to 1, and multiplying by a Long keeps the product in Long
            // range. Example: 0 becomes 3,600,000 ms, and 24 becomes 86,400,000 ms.
            val intervalMillis = prefs.subUpdateHours.first().coerceAtLeast(1) * 3_600_000L
            // A subscription is refreshed once now minus lastUpdated reaches the interval. Each
            // refresh's Result is discarded. Only a successful refresh moves lastUpdated, so a
            // failed one qualifies again on the next call.
            prefs.subscriptions.first()
                .filter { now - it.lastUpdated >= intervalMillis }
                .forEach { updateSubscription(it.id) }
        }
    }

    /** Save the periodic background latency-check settings. */
    suspend fun setAutoPing(enabled: Boolean, minutes: Int) = prefs.setAutoPing(enabled, minutes)

    /** Save the per-app split-tunnel allow-list. */
    suspend fun setAllowedApps(packages: Set<String>) = prefs.setAllowedApps(packages)

    /** Append one finished VPN session to the local history. */
    suspend fun addSession(record: SessionRecord) = prefs.addSession(record)

    /** Clear the whole session history. */
    suspend fun clearSessions() = prefs.clearSessions()

    /**
     * The host of the URL becomes the display name. A string that URI rejects, or one with no host
     * part, yields "Subscription".
     */
    private fun deriveName(url: String): String =
        runCatching { URI(url).host }.getOrNull() ?: "Subscription"
}
