/*
 * Stores the app's settings and state in one Preferences DataStore. Most values are exposed as a
 * Flow that re-maps the whole preferences snapshot on each change, and each has a suspend setter
 * that runs a DataStore edit. Scalars sit under typed keys. Lists, sets and maps are stored as
 * JSON strings through one shared Gson, or through org.json for achievements and ping pruning, and
 * unreadable or missing JSON decodes as empty. Read-modify-write setters do all their work inside
 * a single edit, which DataStore runs one at a time, so concurrent updates don't overwrite each
 * other. Blocking wrappers let non-coroutine callers reach the token keys.
 */
package com.alsarix.client.data.local

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alsarix.client.core.AppConfig
import com.alsarix.client.data.model.AccountProfile
import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.model.ConnectionProfile
import com.alsarix.client.data.model.DayTotal
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.SessionRecord
import com.alsarix.client.data.model.Subscription
import com.alsarix.client.data.model.SubscriptionUserInfo
import com.alsarix.client.data.model.UserSession
import com.alsarix.client.ui.theme.AppPalette
import com.alsarix.client.ui.theme.ThemeMode
import com.alsarix.client.util.JalaliDate
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * The delegate is a top-level extension, so every AppPreferences built from any Context in the
 * process shares the same "settings" file and DataStore instance instead of opening competing
 * ones.
 */
private val Context.dataStore by preferencesDataStore(name = "settings")

/**
 * Persists the user's auth info, imported subscriptions, profile configs and the
 * selected profile using Preferences DataStore + Gson.
 */
class AppPreferences(private val context: Context) {

    // The string passed to each key factory is the name written to disk; renaming one makes
    // previously stored values unreachable under the new name, and the key's value type must match
    // what was stored under that name.
    internal object Keys {
        val LOGGED_IN = booleanPreferencesKey("logged_in")
        val PANEL_URL = stringPreferencesKey("panel_url")
        val USERNAME = stringPreferencesKey("username")
        val TOKEN = stringPreferencesKey("token")
        val SUB_URL = stringPreferencesKey("sub_url")
        val SUBSCRIPTIONS = stringPreferencesKey("subscriptions_json")
        val PROFILES = stringPreferencesKey("profiles_json")
        val SELECTED = stringPreferencesKey("selected_profile_id")
        val USER_INFO = stringPreferencesKey("user_info_json")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val PALETTE = stringPreferencesKey("palette")
        val LIVING_BACKGROUND = booleanPreferencesKey("living_background")
        val SMART_CONNECT = booleanPreferencesKey("smart_connect")
        val KILL_SWITCH = booleanPreferencesKey("kill_switch")
        val BOOSTER = booleanPreferencesKey("booster")
        val AUTO_UPDATE_SUBS = booleanPreferencesKey("auto_update_subs")
        val SUB_UPDATE_HOURS = intPreferencesKey("sub_update_hours")
        val AUTO_PING = booleanPreferencesKey("auto_ping")
        val AUTO_PING_MIN = intPreferencesKey("auto_ping_minutes")
        val ALLOWED_APPS = stringPreferencesKey("allowed_apps_json")
        val SESSIONS = stringPreferencesKey("sessions_json")
        val HIDDEN_MESSAGES = stringPreferencesKey("community_hidden_messages_json")
        val PINNED_MESSAGES = stringPreferencesKey("community_pinned_messages_json")
        val MUTED_ROOMS = stringPreferencesKey("community_muted_rooms_json")
        val ROOM_ORDER = stringPreferencesKey("community_room_order_json")
        val ROOM_SORT = stringPreferencesKey("community_room_sort")
        val DAILY_TOTALS = stringPreferencesKey("daily_totals_json")
        val CONNECTION_PROFILES = stringPreferencesKey("connection_profiles_json")
        val ONBOARDING_SEEN = booleanPreferencesKey("onboarding_seen")
        val FIRST_CONNECT_SEEN = booleanPreferencesKey("first_connect_seen")
        val TOUR_VERSION = longPreferencesKey("tour_seen_version")
        val CONNECTION_MODE = stringPreferencesKey("connection_mode")
        val DNS_SERVERS = stringPreferencesKey("dns_servers")
        val CONFIG_CATEGORIES = stringPreferencesKey("config_categories")
        val CUSTOM_CATEGORIES = stringPreferencesKey("custom_categories")
        val FRAGMENT = booleanPreferencesKey("fragment")
        val BATTERY_SAVER = booleanPreferencesKey("battery_saver")
        val BLOCK_ADS = booleanPreferencesKey("block_ads")
        val BLOCK_UDP = booleanPreferencesKey("block_udp")
        val CUSTOM_MTU = intPreferencesKey("custom_mtu")
        val SOUND_ENABLED = booleanPreferencesKey("connection_sound")
        val USAGE_ALERTS = booleanPreferencesKey("usage_alerts")
        val SMART_SUGGEST = booleanPreferencesKey("smart_suggest")
        val USAGE_WARNED_AT = intPreferencesKey("usage_warned_at")
        val ACHIEVEMENTS = stringPreferencesKey("achievements_json")
        val PING_HISTORY = stringPreferencesKey("ping_history_json")
        // API mode: bearer tokens + cached account identity + active service.
        val ACCESS_TOKEN = stringPreferencesKey("account_access_token")
        val REFRESH_TOKEN = stringPreferencesKey("account_refresh_token")
        val ACCOUNT = stringPreferencesKey("account_json")
        val ACTIVE_SERVICE_ID = stringPreferencesKey("active_service_id")
        // Whether the login session survives an app restart.
        val REMEMBER_ME = booleanPreferencesKey("account_remember_me")
        val SEEN_ANNOUNCEMENT = stringPreferencesKey("seen_announcement")
        val VIP_UNTIL = longPreferencesKey("vip_until")
        val IRAN_DIRECT = booleanPreferencesKey("iran_direct")
        val APP_LOCK = booleanPreferencesKey("app_lock")
        val SCHEDULE_ENABLED = booleanPreferencesKey("schedule_enabled")
        val SCHEDULE_ON_MINUTE = intPreferencesKey("schedule_on_minute")
        val SCHEDULE_OFF_MINUTE = intPreferencesKey("schedule_off_minute")
        val SCHEDULE_DAYS = intPreferencesKey("schedule_days")
    }

    // One Gson instance serves every JSON field here; stringListType is reused by all the
    // List<String>-backed keys so the TypeToken isn't rebuilt for them.
    internal val gson = Gson()
    internal val stringListType: Type = object : TypeToken<List<String>>() {}.type

    val vipUntil: Flow<Long> = context.dataStore.data.map { it[Keys.VIP_UNTIL] ?: 0L }
    // The clock is read only when the DataStore emits, so an expiry passing while nothing is
    // written doesn't by itself produce a new false; with the default 0 this is always false.
    val isVip: Flow<Boolean> = vipUntil.map { it > System.currentTimeMillis() }
    val iranDirect: Flow<Boolean> = context.dataStore.data.map { it[Keys.IRAN_DIRECT] ?: false }
    /** Effective: the setting AND the VIP subscription both have to be on. */
    val iranDirectEffective: Flow<Boolean> = combine(iranDirect, isVip) { on, vip -> on && vip }
    val appLock: Flow<Boolean> = context.dataStore.data.map { it[Keys.APP_LOCK] ?: false }
    /** Effective app-lock: the setting AND the VIP subscription both have to be on. */
    val appLockEffective: Flow<Boolean> = combine(appLock, isVip) { on, vip -> on && vip }
    // The schedule defaults below are 7*60 = 420 and 23*60 = 1380 minutes, and 127 is the seven
    // low bits all set.
    val scheduleEnabled: Flow<Boolean> = context.dataStore.data.map { it[Keys.SCHEDULE_ENABLED] ?: false }
    /** Minutes after midnight the VPN turns on (e.g. 07:00 = 420). */
    val scheduleOnMinute: Flow<Int> = context.dataStore.data.map { it[Keys.SCHEDULE_ON_MINUTE] ?: (7 * 60) }
    /** Minutes after midnight the VPN turns off. */
    val scheduleOffMinute: Flow<Int> = context.dataStore.data.map { it[Keys.SCHEDULE_OFF_MINUTE] ?: (23 * 60) }
    /** Weekday bitmask, Calendar.SUNDAY.. = bit 0..: daily = 127. */
    val scheduleDays: Flow<Int> = context.dataStore.data.map { it[Keys.SCHEDULE_DAYS] ?: 127 }
    /** Signature of the last announcement the user dismissed (so it shows once). */
    val seenAnnouncement: Flow<String?> = context.dataStore.data.map { it[Keys.SEEN_ANNOUNCEMENT] }

    suspend fun setVipUntil(epochMillis: Long) = context.dataStore.edit { it[Keys.VIP_UNTIL] = epochMillis }
    suspend fun setIranDirect(enabled: Boolean) = context.dataStore.edit { it[Keys.IRAN_DIRECT] = enabled }
    suspend fun setAppLock(enabled: Boolean) = context.dataStore.edit { it[Keys.APP_LOCK] = enabled }
    // All four schedule fields go into one edit, so an observer never sees an enabled flag paired
    // with stale times or days.
    suspend fun setSchedule(enabled: Boolean, onMinute: Int, offMinute: Int, days: Int) =
        context.dataStore.edit {
            it[Keys.SCHEDULE_ENABLED] = enabled
            it[Keys.SCHEDULE_ON_MINUTE] = onMinute
            it[Keys.SCHEDULE_OFF_MINUTE] = offMinute
            it[Keys.SCHEDULE_DAYS] = days
        }
    suspend fun setSeenAnnouncement(signature: String) =
        context.dataStore.edit { it[Keys.SEEN_ANNOUNCEMENT] = signature }

    // ---- API-mode account session ----------------------------------
    //
    // This is parallel to the legacy panel session below; the API flow does not touch
    // LOGGED_IN / PANEL_URL.

    val accessToken: Flow<String?> = context.dataStore.data.map { it[Keys.ACCESS_TOKEN] }
    val refreshToken: Flow<String?> = context.dataStore.data.map { it[Keys.REFRESH_TOKEN] }
    // A stored account string that Gson can't parse reads as null rather than failing the flow.
    val account: Flow<AccountProfile?> = context.dataStore.data.map { prefs ->
        prefs[Keys.ACCOUNT]?.let { runCatching { gson.fromJson(it, AccountProfile::class.java) }.getOrNull() }
    }
    val activeServiceId: Flow<String?> = context.dataStore.data.map { it[Keys.ACTIVE_SERVICE_ID] }

    /** Whether the session should survive an app restart (default ON). */
    val rememberMe: Flow<Boolean> = context.dataStore.data.map { it[Keys.REMEMBER_ME] ?: true }
    suspend fun setRememberMe(remember: Boolean) =
        context.dataStore.edit { it[Keys.REMEMBER_ME] = remember }
    /** Synchronous read of the remember-me flag; defaults to true on any failure. */
    fun rememberMeBlocking(): Boolean =
        runCatching {
            runBlocking { context.dataStore.data.first()[Keys.REMEMBER_ME] ?: true }
        }.getOrDefault(true)

    // Both tokens are written in one edit so readers never see a new access token paired with an
    // old refresh token.
    suspend fun saveTokens(access: String, refresh: String) = context.dataStore.edit {
        it[Keys.ACCESS_TOKEN] = access
        it[Keys.REFRESH_TOKEN] = refresh
    }

    suspend fun saveAccount(profile: com.alsarix.client.data.model.AccountProfile) =
        context.dataStore.edit {
            it[Keys.ACCOUNT] = gson.toJson(profile)
            // A profile without a service leaves any previously stored service id in place; it is
            // not cleared here.
            profile.service?.id?.let { id -> it[Keys.ACTIVE_SERVICE_ID] = id }
        }

    // Passing null removes the key, so activeServiceId then emits null rather than an empty
    // string.
    suspend fun setActiveServiceId(id: String?) = context.dataStore.edit {
        if (id == null) it.remove(Keys.ACTIVE_SERVICE_ID) else it[Keys.ACTIVE_SERVICE_ID] = id
    }

    // Only the four API-mode keys are removed; REMEMBER_ME, the legacy panel session and all
    // settings are left as they are.
    suspend fun clearAccount() = context.dataStore.edit {
        it.remove(Keys.ACCESS_TOKEN)
        it.remove(Keys.REFRESH_TOKEN)
        it.remove(Keys.ACCOUNT)
        it.remove(Keys.ACTIVE_SERVICE_ID)
    }

    /** Synchronous access-token read; null on any failure. */
    fun accessTokenBlocking(): String? = runCatching {
        kotlinx.coroutines.runBlocking { context.dataStore.data.first()[Keys.ACCESS_TOKEN] }
    }.getOrNull()

    /** Synchronous refresh-token read; null on any failure. */
    fun refreshTokenBlocking(): String? = runCatching {
        kotlinx.coroutines.runBlocking { context.dataStore.data.first()[Keys.REFRESH_TOKEN] }
    }.getOrNull()

    /** Blocking token write; failures are ignored. */
    fun saveTokensBlocking(access: String, refresh: String) {
        runCatching {
            kotlinx.coroutines.runBlocking {
                context.dataStore.edit {
                    it[Keys.ACCESS_TOKEN] = access
                    it[Keys.REFRESH_TOKEN] = refresh
                }
            }
        }
    }

    /** Blocking sign-out; failures are ignored. */
    fun clearAccountBlocking() { runCatching { kotlinx.coroutines.runBlocking { clearAccount() } } }

    // The JSON list is turned into a Set, so any duplicate ids stored in it collapse; the same
    // holds for pinned messages and muted rooms below.
    val hiddenMessages: Flow<Set<String>> = context.dataStore.data.map { prefs ->
        decodeList<String>(prefs[Keys.HIDDEN_MESSAGES], stringListType).toSet()
    }

    val pinnedMessages: Flow<Set<String>> = context.dataStore.data.map { prefs ->
        decodeList<String>(prefs[Keys.PINNED_MESSAGES], stringListType).toSet()
    }

    val mutedRooms: Flow<Set<String>> = context.dataStore.data.map { prefs ->
        decodeList<String>(prefs[Keys.MUTED_ROOMS], stringListType).toSet()
    }

    val roomOrder: Flow<List<String>> = context.dataStore.data.map { prefs ->
        decodeList<String>(prefs[Keys.ROOM_ORDER], stringListType)
    }

    // An unknown or renamed enum name in storage makes valueOf throw, which is caught and mapped
    // to RoomSort.DEFAULT.
    val roomSort: Flow<RoomSort> = context.dataStore.data.map { prefs ->
        prefs[Keys.ROOM_SORT]?.let { runCatching { RoomSort.valueOf(it) }.getOrNull() } ?: RoomSort.DEFAULT
    }

    suspend fun toggleHiddenMessage(id: String) = toggleIn(Keys.HIDDEN_MESSAGES, id)

    suspend fun togglePinnedMessage(id: String) = toggleIn(Keys.PINNED_MESSAGES, id)

    suspend fun toggleMutedRoom(id: String) = toggleIn(Keys.MUTED_ROOMS, id)

    suspend fun setRoomOrder(ids: List<String>) = context.dataStore.edit {
        it[Keys.ROOM_ORDER] = gson.toJson(ids)
    }

    suspend fun setRoomSort(sort: RoomSort) = context.dataStore.edit {
        it[Keys.ROOM_SORT] = sort.name
    }

    // Reads, flips and writes the id inside one edit: add returns false when the id is already
    // present, which triggers the remove. For example, ["a"] toggled with "a" becomes [] and
    // toggled with "b" becomes ["a","b"], keeping insertion order from the LinkedHashSet.
    private suspend fun toggleIn(key: Preferences.Key<String>, id: String) = context.dataStore.edit {
        val set = decodeList<String>(it[key], stringListType).toMutableSet()
        if (!set.add(id)) set.remove(id)
        it[key] = gson.toJson(set.toList())
    }

    val isLoggedIn: Flow<Boolean> = context.dataStore.data.map { it[Keys.LOGGED_IN] ?: false }
    // Only a LOGGED_IN value of true yields a session; missing URL, username or token fields
    // become empty strings rather than null.
    val session: Flow<UserSession?> = context.dataStore.data.map { prefs ->
        if (prefs[Keys.LOGGED_IN] != true) null
        else UserSession(prefs[Keys.PANEL_URL].orEmpty(), prefs[Keys.USERNAME].orEmpty(), prefs[Keys.TOKEN].orEmpty())
    }
    // A new TypeToken is built on each emission, and a list that fails to parse reads as empty, so
    // a corrupt value looks the same as no subscriptions.
    val subscriptions: Flow<List<Subscription>> = context.dataStore.data.map { prefs ->
        decodeList<Subscription>(prefs[Keys.SUBSCRIPTIONS], object : TypeToken<List<Subscription>>() {}.type)
    }
    val profiles: Flow<List<ProfileConfig>> = context.dataStore.data.map { prefs ->
        decodeList<ProfileConfig>(prefs[Keys.PROFILES], object : TypeToken<List<ProfileConfig>>() {}.type)
    }
    val selectedProfileId: Flow<String?> = context.dataStore.data.map { it[Keys.SELECTED] }
    val userInfo: Flow<SubscriptionUserInfo?> = context.dataStore.data.map { prefs ->
        prefs[Keys.USER_INFO]?.let { runCatching { gson.fromJson(it, SubscriptionUserInfo::class.java) }.getOrNull() }
    }

    // Sets LOGGED_IN together with the three fields in one edit, so session never emits a
    // logged-in state with half-written credentials.
    suspend fun saveSession(s: UserSession) = context.dataStore.edit {
        it[Keys.LOGGED_IN] = true
        it[Keys.PANEL_URL] = s.baseUrl
        it[Keys.USERNAME] = s.username
        it[Keys.TOKEN] = s.token
    }

    suspend fun saveSubscriptions(list: List<Subscription>) = context.dataStore.edit {
        it[Keys.SUBSCRIPTIONS] = gson.toJson(list)
    }

    suspend fun saveProfiles(list: List<ProfileConfig>) = context.dataStore.edit {
        it[Keys.PROFILES] = gson.toJson(list)
    }

    // Null removes the key, so selectedProfileId emits null rather than an empty string.
    suspend fun setSelectedProfile(id: String?) = context.dataStore.edit { if (id == null) it.remove(Keys.SELECTED) else it[Keys.SELECTED] = id }

    // Null removes the stored info, and userInfo then emits null; an unparsable stored value also
    // reads as null.
    suspend fun saveUserInfo(info: SubscriptionUserInfo?) = context.dataStore.edit {
        if (info == null) it.remove(Keys.USER_INFO) else it[Keys.USER_INFO] = gson.toJson(info)
    }

    // Whether the first-time connect guide has been shown (so it only appears once).
    val firstConnectSeen: Flow<Boolean> = context.dataStore.data.map { it[Keys.FIRST_CONNECT_SEEN] ?: false }
    // Connection feedback: a tone on (dis)connect, and a "traffic running low" alert.
    // Both default ON.
    val soundEnabled: Flow<Boolean> = context.dataStore.data.map { it[Keys.SOUND_ENABLED] ?: true }
    val usageAlerts: Flow<Boolean> = context.dataStore.data.map { it[Keys.USAGE_ALERTS] ?: true }
    // Suggest an upgrade when traffic runs low. On by default.
    val smartSuggest: Flow<Boolean> = context.dataStore.data.map { it[Keys.SMART_SUGGEST] ?: true }
    // The usage level (80 / 95 %) the quota alert was last shown at, so it's not repeated on
    // every connect. 0 = not shown yet in this window.
    val usageWarnedAt: Flow<Int> = context.dataStore.data.map { it[Keys.USAGE_WARNED_AT] ?: 0 }

    // Map of achievement id -> epoch ms it was unlocked.
    val achievements: Flow<Map<String, Long>> = context.dataStore.data.map { prefs ->
        prefs[Keys.ACHIEVEMENTS]?.let {
            // The map is written by unlockAchievement through org.json and read back here through
            // Gson; unreadable text reads as an empty map.
            runCatching { gson.fromJson<Map<String, Long>>(it, object : TypeToken<Map<String, Long>>() {}.type) }.getOrNull()
        } ?: emptyMap()
    }

    // Ping history per profile id: recent ping samples in ms (absent = never pinged).
    val pingHistory: Flow<Map<String, List<Int>>> = context.dataStore.data.map { prefs ->
        prefs[Keys.PING_HISTORY]?.let {
            runCatching {
                gson.fromJson<Map<String, List<Int>>>(it, object : TypeToken<Map<String, List<Int>>>() {}.type)
            }.getOrNull()
        } ?: emptyMap()
    }

    // Per-day usage totals, keyed by Jalali day.
    val dailyTotals: Flow<List<DayTotal>> = context.dataStore.data.map {
        decodeList<DayTotal>(it[Keys.DAILY_TOTALS], object : TypeToken<List<DayTotal>>() {}.type)
    }
    val connectionProfiles: Flow<List<ConnectionProfile>> = context.dataStore.data.map {
        decodeList<ConnectionProfile>(it[Keys.CONNECTION_PROFILES], object : TypeToken<List<ConnectionProfile>>() {}.type)
    }

    suspend fun setFirstConnectSeen() = context.dataStore.edit { it[Keys.FIRST_CONNECT_SEEN] = true }
    suspend fun setSoundEnabled(enabled: Boolean) = context.dataStore.edit { it[Keys.SOUND_ENABLED] = enabled }
    suspend fun setUsageAlerts(enabled: Boolean) = context.dataStore.edit { it[Keys.USAGE_ALERTS] = enabled }
    suspend fun setSmartSuggest(enabled: Boolean) = context.dataStore.edit { it[Keys.SMART_SUGGEST] = enabled }
    /**
     * Stored as given, with no range check. The default of 0 means no alert has been shown in this
     * window.
     */
    suspend fun setUsageWarnedAt(percent: Int) = context.dataStore.edit { it[Keys.USAGE_WARNED_AT] = percent }
    /** Records an unlock only if it isn't already there (keeps the first earned-at time). */
    suspend fun unlockAchievement(id: String, at: Long) = context.dataStore.edit {
        // A missing or blank value starts from "{}", and text that fails to parse starts from an
        // empty JSONObject, so a later unlock then replaces the unreadable contents. For example,
        // with {"a":5} stored, unlockAchievement("a", 9) changes nothing, while ("b", 9) stores
        // {"a":5,"b":9}.
        val map = runCatching {
            JSONObject((it[Keys.ACHIEVEMENTS] ?: "").ifBlank { "{}" })
        }.getOrElse { JSONObject() }
        // Nothing is written when the id already exists, which keeps the first unlock time and
        // avoids an emission for a no-op.
        if (!map.has(id)) { map.put(id, at); it[Keys.ACHIEVEMENTS] = map.toString() }
    }
    /** Drops history for profiles that no longer exist. */
    suspend fun prunePingHistory(liveIds: Set<String>) = context.dataStore.edit {
        // Blank or unparsable history is left untouched. Otherwise each key not in liveIds is
        // removed, so {a,b} pruned with liveIds {a} keeps only a, and an empty liveIds removes
        // every entry.
        val raw = it[Keys.PING_HISTORY] ?: ""
        if (raw.isBlank()) return@edit
        val json = runCatching { JSONObject(raw) }.getOrNull() ?: return@edit
        // The stale ids are collected into a list before any remove, so the key iterator isn't
        // consumed while the object is being changed.
        val stale = json.keys().asSequence().filter { id -> id !in liveIds }.toList()
        // Returning without a write when nothing is stale leaves the snapshot unchanged.
        if (stale.isEmpty()) return@edit
        stale.forEach { json.remove(it) }
        it[Keys.PING_HISTORY] = json.toString()
    }
    /** Appends one ping sample per profile, keeping the most recent few. */
    suspend fun recordPings(samples: Map<String, Int>) = context.dataStore.edit { prefs ->
        val current = (prefs[Keys.PING_HISTORY]?.let {
            runCatching {
                gson.fromJson<Map<String, List<Int>>>(it, object : TypeToken<Map<String, List<Int>>>() {}.type)
            }.getOrNull()
        } ?: emptyMap()).toMutableMap()
        // Each sample is appended to that profile's list and only the last six are kept:
        // [10,20,30,40,50,60] plus 70 becomes [20,30,40,50,60,70]. Profiles missing from samples
        // keep their history unchanged.
        for ((id, ms) in samples) current[id] = (current[id].orEmpty() + ms).takeLast(6)
        prefs[Keys.PING_HISTORY] = gson.toJson(current)
    }

    // A stored enum name that no longer exists falls back to the default instead of throwing, and
    // the palette below does the same.
    val themeMode: Flow<ThemeMode> = context.dataStore.data.map { prefs ->
        prefs[Keys.THEME_MODE]?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() } ?: ThemeMode.SYSTEM
    }
    val palette: Flow<AppPalette> = context.dataStore.data.map { prefs ->
        prefs[Keys.PALETTE]?.let { runCatching { AppPalette.valueOf(it) }.getOrNull() } ?: AppPalette.VIOLET
    }
    // Animated living background — defaults ON. "Battery saver" wins over it: when
    // saver is on the effective flag is off regardless of the toggle, the same way
    // iranDirectEffective gates on VIP without rewriting the setting.
    val livingBackground: Flow<Boolean> = context.dataStore.data.map { it[Keys.LIVING_BACKGROUND] ?: true }
    val smartConnect: Flow<Boolean> = context.dataStore.data.map { it[Keys.SMART_CONNECT] ?: false }
    val killSwitch: Flow<Boolean> = context.dataStore.data.map { it[Keys.KILL_SWITCH] ?: false }
    val autoUpdateSubs: Flow<Boolean> = context.dataStore.data.map { it[Keys.AUTO_UPDATE_SUBS] ?: false }
    val subUpdateHours: Flow<Int> = context.dataStore.data.map { it[Keys.SUB_UPDATE_HOURS] ?: AppConfig.SUB_UPDATE_DEFAULT_HOURS }
    val booster: Flow<Boolean> = context.dataStore.data.map { it[Keys.BOOSTER] ?: false }
    val fragment: Flow<Boolean> = context.dataStore.data.map { it[Keys.FRAGMENT] ?: false }
    val batterySaver: Flow<Boolean> = context.dataStore.data.map { it[Keys.BATTERY_SAVER] ?: false }
    // For example, living on with saver off gives true, and any saver value of true gives false;
    // the stored livingBackground toggle itself is never changed.
    val livingBackgroundEffective: Flow<Boolean> =
        combine(livingBackground, batterySaver) { living, saver -> living && !saver }
    // Ad and UDP blocking default on when never set, unlike the other advanced toggles, which
    // default off.
    val blockAds: Flow<Boolean> = context.dataStore.data.map { it[Keys.BLOCK_ADS] ?: true }
    val blockUdp: Flow<Boolean> = context.dataStore.data.map { it[Keys.BLOCK_UDP] ?: true }
    /** 0 = auto (the tunnel picks a common default); otherwise a custom MTU bytes value. */
    val customMtu: Flow<Int> = context.dataStore.data.map { it[Keys.CUSTOM_MTU] ?: 0 }
    val autoPing: Flow<Boolean> = context.dataStore.data.map { it[Keys.AUTO_PING] ?: false }
    /** Auto live-ping interval in minutes, within 1..2880. */
    val autoPingMinutes: Flow<Int> = AutoPingMinutesFlow(context.dataStore.data)
    /** Package names selected in App Routing (used only when in routing mode). */
    val allowedApps: Flow<Set<String>> = context.dataStore.data.map { prefs ->
        decodeList<String>(prefs[Keys.ALLOWED_APPS], stringListType).toSet()
    }
    /** Recent connection sessions, newest last (bounded). */
    val sessions: Flow<List<SessionRecord>> = context.dataStore.data.map { prefs ->
        decodeList<SessionRecord>(prefs[Keys.SESSIONS], object : TypeToken<List<SessionRecord>>() {}.type)
    }

    suspend fun setThemeMode(mode: ThemeMode) = context.dataStore.edit { it[Keys.THEME_MODE] = mode.name }
    suspend fun setPalette(palette: AppPalette) = context.dataStore.edit { it[Keys.PALETTE] = palette.name }
    suspend fun setLivingBackground(enabled: Boolean) = context.dataStore.edit { it[Keys.LIVING_BACKGROUND] = enabled }
    suspend fun setSmartConnect(enabled: Boolean) = context.dataStore.edit { it[Keys.SMART_CONNECT] = enabled }
    suspend fun setKillSwitch(enabled: Boolean) = context.dataStore.edit { it[Keys.KILL_SWITCH] = enabled }
    suspend fun setAutoUpdateSubs(enabled: Boolean) = context.dataStore.edit { it[Keys.AUTO_UPDATE_SUBS] = enabled }
    suspend fun setSubUpdateHours(hours: Int) = context.dataStore.edit { it[Keys.SUB_UPDATE_HOURS] = hours }
    suspend fun setBooster(enabled: Boolean) = context.dataStore.edit { it[Keys.BOOSTER] = enabled }
    suspend fun setFragment(enabled: Boolean) = context.dataStore.edit { it[Keys.FRAGMENT] = enabled }
    suspend fun setBatterySaver(enabled: Boolean) = context.dataStore.edit { it[Keys.BATTERY_SAVER] = enabled }
    suspend fun setBlockAds(enabled: Boolean) = context.dataStore.edit { it[Keys.BLOCK_ADS] = enabled }
    suspend fun setBlockUdp(enabled: Boolean) = context.dataStore.edit { it[Keys.BLOCK_UDP] = enabled }
    suspend fun setCustomMtu(mtu: Int) = context.dataStore.edit { it[Keys.CUSTOM_MTU] = mtu }
    suspend fun setAutoPing(enabled: Boolean, minutes: Int) = context.dataStore.edit {
        it.setAutoPing(enabled, minutes)
    }
    // The set is stored as a JSON list and read back into a set by allowedApps.
    suspend fun setAllowedApps(packages: Set<String>) = context.dataStore.edit {
        it[Keys.ALLOWED_APPS] = gson.toJson(packages.toList())
    }

    // The session list and the day totals are both updated inside this one edit, so they can't
    // drift apart from a crash or a concurrent write between them.
    suspend fun addSession(record: SessionRecord) = context.dataStore.edit { prefs ->
        val list = decodeList<SessionRecord>(
            prefs[Keys.SESSIONS], object : TypeToken<List<SessionRecord>>() {}.type
        ) + record
        // After appending, only the last MAX_SESSION_HISTORY records are kept, so the oldest ones
        // drop off first.
        prefs[Keys.SESSIONS] = gson.toJson(list.takeLast(AppConfig.MAX_SESSION_HISTORY))
        // Fold this session into its day's running total so the usage chart works
        // on days the per-session history has since dropped off.
        val day = JalaliDate.dayKey(record.endEpoch)
        val totals = decodeList<DayTotal>(prefs[Keys.DAILY_TOTALS], object : TypeToken<List<DayTotal>>() {}.type)
        // An existing entry for the day is merged into the new one. For example, upload 100 and 3
        // sessions, plus a record with upload 50, gives upload 150 and 4 sessions; with no entry
        // the record's own numbers and 1 session are used.
        val cur = totals.firstOrNull { it.day == day }
        val updated = DayTotal(
            day,
            (cur?.uploadBytes ?: 0L) + record.uploadBytes,
            (cur?.downloadBytes ?: 0L) + record.downloadBytes,
            (cur?.sessions ?: 0) + 1,
            (cur?.connectedMs ?: 0L) + record.durationMs,
        )
        // The old entry for that day is filtered out before the merged one is added, so each day
        // appears at most once. After sorting by day key, only the last MAX_DAILY_TOTALS entries
        // are kept.
        prefs[Keys.DAILY_TOTALS] =
            gson.toJson((totals.filter { it.day != day } + updated).sortedBy { it.day }.takeLast(AppConfig.MAX_DAILY_TOTALS))
    }

    // Stores only the saved list of profiles; applying one to the live settings is done separately
    // by applyConnectionProfile.
    suspend fun saveConnectionProfiles(profiles: List<ConnectionProfile>) = context.dataStore.edit {
        it[Keys.CONNECTION_PROFILES] = gson.toJson(profiles)
    }

    /** Writes all eight of the profile's settings in one edit. */
    suspend fun applyConnectionProfile(profile: ConnectionProfile) = context.dataStore.edit {
        applyConnectionProfile(profile, it)
    }

    // Whether the one-time first-launch onboarding has been completed.
    val onboardingSeen: Flow<Boolean> = context.dataStore.data.map { it[Keys.ONBOARDING_SEEN] ?: false }
    /** The highest guided-tour version the user has completed or skipped (0 = never). */
    val tourSeenVersion: Flow<Long> = context.dataStore.data.map { it[Keys.TOUR_VERSION] ?: 0L }
    suspend fun setOnboardingSeen(seen: Boolean) = context.dataStore.edit { it[Keys.ONBOARDING_SEEN] = seen }
    suspend fun setTourSeenVersion(version: Long) = context.dataStore.edit { it[Keys.TOUR_VERSION] = version }

    // Advanced / power-user connection settings.
    val connectionMode: Flow<ConnectionMode> = context.dataStore.data.map { prefs ->
        prefs[Keys.CONNECTION_MODE]?.let { runCatching { ConnectionMode.valueOf(it) }.getOrNull() } ?: ConnectionMode.NORMAL
    }
    /** Comma-separated DNS servers the tunnel uses; empty = the built-in defaults. */
    val dnsServers: Flow<String> = context.dataStore.data.map { it[Keys.DNS_SERVERS].orEmpty() }
    val configCategories: Flow<Map<String, String>> = context.dataStore.data.map { prefs ->
        decodeMap(prefs[Keys.CONFIG_CATEGORIES])
    }
    val customCategories: Flow<List<String>> = context.dataStore.data.map { prefs ->
        decodeList<String>(prefs[Keys.CUSTOM_CATEGORIES], stringListType)
    }

    suspend fun setConnectionMode(mode: ConnectionMode) = context.dataStore.edit { it[Keys.CONNECTION_MODE] = mode.name }
    suspend fun setDnsServers(servers: String) = context.dataStore.edit { it.setDnsServers(servers) }
    // A blank category deletes the key's mapping instead of storing it. For example, ("k", "Work")
    // adds k→Work and ("k", " ") removes k. An unreadable stored map starts over empty.
    suspend fun setConfigCategory(key: String, category: String) = context.dataStore.edit { prefs ->
        val map = decodeMap(prefs[Keys.CONFIG_CATEGORIES]).toMutableMap()
        if (category.isBlank()) map.remove(key) else map[key] = category
        prefs[Keys.CONFIG_CATEGORIES] = gson.toJson(map)
    }
    suspend fun setCustomCategories(list: List<String>) = context.dataStore.edit {
        it[Keys.CUSTOM_CATEGORIES] = gson.toJson(list)
    }

    // Only the per-session list is removed; DAILY_TOTALS is kept, so the usage chart keeps its
    // per-day history.
    suspend fun clearSessions() = context.dataStore.edit { it.remove(Keys.SESSIONS) }

    /** Wipes every stored preference. */
    suspend fun clearAll() = context.dataStore.edit { it.clear() }

    // Null or blank input, a parse exception, or Gson returning null for a literal "null" all give
    // an empty list. The element type comes from the type argument, not from T, so a mismatched
    // pair isn't caught here.
    internal fun <T> decodeList(json: String?, type: Type): List<T> {
        if (json.isNullOrBlank()) return emptyList()
        return runCatching { gson.fromJson<List<T>>(json, type) }.getOrNull()
            ?: emptyList()
    }

    // Decodes with the same lenient rules as decodeList, returning an empty map for missing, blank
    // or unreadable JSON.
    private fun decodeMap(json: String?): Map<String, String> {
        if (json.isNullOrBlank()) return emptyMap()
        return runCatching {
            gson.fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)
        }.getOrNull() ?: emptyMap()
    }
}
