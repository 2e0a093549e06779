package com.alsarix.client.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.app.NotificationCompat
import com.v2ray.ang.service.TProxyService
import com.alsarix.client.MainActivity
import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.core.AppConfig
import com.alsarix.client.core.XrayCoreManager
import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.SessionRecord
import com.alsarix.client.data.model.TrafficStats
import com.alsarix.client.data.model.VpnError
import com.alsarix.client.data.model.VpnFailure
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.data.repository.ProfileRepository
import com.alsarix.client.parser.XrayConfigBuilder
import com.alsarix.client.ping.DelayTester
import com.alsarix.client.util.Formatters
import java.io.File
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * VPN tunnel service. Owns the full tunnel lifecycle:
 *   1. Establish the TUN interface
 *   2. Start the Xray core (SOCKS5 inbound on 127.0.0.1:10808)
 *   3. Hand the TUN file descriptor to hev-socks5-tunnel, which bridges it to the core
 *   4. Poll per-direction traffic deltas and publish them to [VpnManager]
 *
 * Stop ordering: tproxy is stopped FIRST, then the core, then the TUN fd is closed LAST.
 *
 * Smart Connect runs here too: it swaps this service's core in-place (no TUN
 * teardown) by probing profiles and restarting the core on a better one.
 * Smart Booster / Battery / Kill-Switch are hooked as noted.
 */
class AlsaRixService : VpnService(), XrayCoreManager.CoreStatusListener {

    private var tunInterface: ParcelFileDescriptor? = null

    /**
     * MTU announced on the TUN interface and handed to hev-socks5-tunnel. [establishVpn]
     * sets it from the custom MTU pref, or 1500 when none is set.
     */
    @Volatile private var activeMtu = AppConfig.VPN_MTU

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var statsJob: Job? = null
    private var smartJob: Job? = null

    // Last started Xray config JSON + requested tproxy state, kept so Smart Connect can
    // restart the core and so a core crash can be auto-recovered.
    @Volatile private var lastConfig: String? = null
    @Volatile private var hevRunning = false
    @Volatile private var coreSwitching = false
    @Volatile private var intentionalStop = false

    // ─── Stable traffic accounting across Smart-Connect core restarts ────────────────
    // queryTraffic() returns the traffic since the previous call, so the deltas are
    // accumulated into these. They are intentionally NOT reset by switchTo().
    @Volatile private var upTotal = 0L
    @Volatile private var downTotal = 0L

    @Volatile private var lastNotifyAtMs = 0L
    @Volatile private var currentRemark = ""

    // ─── Active profile (Smart Connect / "Next server") ─────────────────────────────────
    @Volatile private var currentProfileId: String? = null

    // ─── Kill-Switch & Battery state ─────────────────────────────────────────────────
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var killSwitchJob: Job? = null
    // Every non-VPN network currently available. Kill-Switch only fires when this empties,
    // so switching WiFi <-> mobile (which briefly drops the old network but keeps the new
    // one) does NOT drop a healthy tunnel — it only drops when the device has no network.
    private val underlyingNetworks: MutableSet<Network> =
        Collections.synchronizedSet(HashSet())
    @Volatile internal var killSwitchEnabled = false
    @Volatile internal var batterySaver = false      // slow stats poll, pause smart-connect probing
    @Volatile private var showNextServerAction = false // set per-session (VIP + ≥2 profiles)

    private val app: XrayApplication get() = applicationContext as XrayApplication
    internal val prefs: AppPreferences get() = app.container.preferences
    private val repo: ProfileRepository get() = app.container.profileRepository

    override fun onCreate() {
        super.onCreate()
        XrayCoreManager.statusListener = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart by the system, carries no config, so nothing is
        // started and START_STICKY is returned again.
        val action = intent?.action ?: return START_STICKY
        when (action) {
            ACTION_STOP -> {
                stopTunnel()
                return START_NOT_STICKY
            }
            ACTION_NEXT_SERVER -> {
                // Notification action: Pro/VIP only.
                scope.launch {
                    // VIP is checked again at tap time because the button's visibility was decided
                    // once, at session start.
                    if (runCatching { prefs.isVip.first() }.getOrDefault(false)) nextServer()
                }
                return START_STICKY
            }
            ACTION_START -> {
                val configJson = intent.getStringExtra(EXTRA_CONFIG)
                val remark = intent.getStringExtra(EXTRA_REMARK).orEmpty()
                // Promoted to foreground before the config check, so even the EMPTY_CONFIG path
                // has a foreground notification for fail() to remove.
                startForeground(NOTIFICATION_ID, buildNotification(remark, connected = false))
                if (configJson.isNullOrBlank()) {
                    fail(VpnFailure.EMPTY_CONFIG)
                    return START_NOT_STICKY
                }
                scope.launch { startTunnel(configJson, remark) }
                return START_STICKY
            }
            else -> return START_STICKY
        }
    }

    override fun onRevoke() {
        // User revoked VPN permission (e.g. started another VPN app).
        stopTunnel()
    }

    /** Xray core stopped while connected. Tries to bring it back; no-op for intentional
     *  stops and transient Smart-Connect core switches. */
    override fun onCoreStopped() {
        // Both flags are raised around this service's own XrayCoreManager.stop() calls, so the
        // stop callback those calls trigger does not launch a second recovery on top of the one in
        // progress.
        if (intentionalStop || coreSwitching) return
        // Only a live session is recovered; a core that fails while CONNECTING is handled through
        // the start(...) result in startTunnel.
        if (VpnManager.state.value != VpnState.CONNECTED) return
        scope.launch { restartCoreOrStop() }
    }

    /** Up to 3 restart attempts, 800 ms apart; if all fail the tunnel is stopped.
     *  Guarded by [coreSwitching] so it cannot race a Smart-Connect [switchTo]. */
    private suspend fun restartCoreOrStop() {
        val config = lastConfig
        if (config == null) {
            mainHandler.post { stopTunnel() }
            return
        }
        // Held across all attempts so the stop() inside each attempt does not re-enter
        // onCoreStopped; the finally clears it on every exit, including the early returns inside
        // repeat.
        coreSwitching = true
        try {
            // Each attempt waits first, so giving up takes at least 3 × 800 = 2400 ms.
            repeat(3) {
                if (intentionalStop) return
                delay(800)
                // Restart the core from scratch with the last config.
                runCatching { XrayCoreManager.stop() }
                if (XrayCoreManager.start(config)) {
                    Log.i(TAG, "core auto-restarted")
                    return
                }
            }
        } finally {
            coreSwitching = false
        }
        Log.e(TAG, "core auto-restart failed; stopping tunnel")
        mainHandler.post { stopTunnel() }
    }

    // ─── Start / stop ───────────────────────────────────────────────────────────────────

    private suspend fun startTunnel(configJson: String, remark: String) {
        try {
            // Cleared first so the core's stop callback is honoured again for this new session.
            intentionalStop = false
            lastConfig = configJson
            // Resolve the notification "Next server" button eligibility once per session:
            // VIP and at least two profiles to switch between.
            val isVip = runCatching { prefs.isVip.first() }.getOrDefault(false)
            showNextServerAction =
                isVip && runCatching { repo.profiles.first().size }.getOrDefault(0) >= 2
            // Drop any previous core/tproxy cleanly before (re)starting.
            runCatching { XrayCoreManager.stop() }
            stopHev()
            runCatching { tunInterface?.close() }
            tunInterface = null

            // 1) Establish the TUN interface.
            if (!establishVpn(remark)) {
                fail(VpnFailure.TUN_UNAVAILABLE)
                return
            }

            // 2) Start the Xray core (SOCKS5 inbound).
            if (!XrayCoreManager.start(configJson)) {
                fail(VpnFailure.CORE_REFUSED, XrayCoreManager.lastError)
                return
            }

            // 3) The core is now listening on the SOCKS port. Keep the minimum gap since
            //    the previous tproxy stop, then start HEV.
            ensureHevCooldown()
            startHev()

            // 4) Reset this session's traffic counters, then connected.
            upTotal = 0L; downTotal = 0L
            currentRemark = remark
            currentProfileId = runCatching { repo.selectedProfileId.first() }.getOrNull()
            VpnManager.setState(VpnState.CONNECTED)
            updateNotification(remark, connected = true)
            startStatsLoop()
            startSmartConnectLoop()
            // Kill-Switch network watcher is always registered (it is a no-op unless the
            // user has enabled the Kill-Switch, which disconnects on a real network loss), and
            // the battery-saver preference is mirrored live into [batterySaver].
            registerNetworkMonitor()
            Log.i(TAG, "tunnel up: $remark")
        } catch (e: Exception) {
            // Any unexpected throw before "connected" must not leave the service stuck in
            // CONNECTING — fail() drains the core, closes the TUN fd and reports it.
            fail(VpnFailure.UNKNOWN, e.message)
        }
    }

    private suspend fun establishVpn(remark: String): Boolean {
        // MTU: custom override if set, else the broadly safe default. The resolved value
        // is captured into activeMtu so hev-socks5-tunnel is configured with the exact
        // MTU announced here.
        val customMtu = runCatching { prefs.customMtu.first() }.getOrDefault(0)
        // Any value of 0 or below counts as unset and falls back to 1500.
        activeMtu = if (customMtu > 0) customMtu else AppConfig.VPN_MTU
        val builder = Builder()
            .setMtu(activeMtu)
            .addAddress(TUN_ADDRESS, TUN_PREFIX)
            .addRoute("0.0.0.0", 0)
            .setSession(remark.ifBlank { getString(R.string.app_name) })

        // DNS servers from preferences (defaults Cloudflare + Google when blank).
        val dnsRaw = runCatching { prefs.dnsServers.first() }.getOrDefault("")
        val servers = dnsRaw.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (servers.isNotEmpty()) {
            // Each address is added on its own, so one the builder rejects is skipped without
            // dropping the others.
            servers.forEach { server -> runCatching { builder.addDnsServer(server) } }
        } else {
            builder.addDnsServer("1.1.1.1").addDnsServer("8.8.8.8")
        }

        // Per-app routing (split tunneling). With an allow-list, ONLY these apps go
        // through the tunnel; otherwise every app except this one is tunneled so the
        // core can't loop.
        val allowed = runCatching { prefs.allowedApps.first() }.getOrDefault(emptySet())
        // The builder does not accept allowed and disallowed applications on the same interface,
        // so exactly one kind is added.
        if (allowed.isEmpty()) {
            runCatching { builder.addDisallowedApplication(packageName) }
        } else {
            // A package that is not installed makes addAllowedApplication throw; runCatching skips
            // just that entry.
            allowed.forEach { pkg -> runCatching { builder.addAllowedApplication(pkg) } }
        }

        // Mark the VPN network as not metered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) builder.setMetered(false)

        // establish() returns null when the app is not prepared for VPN at this point.
        tunInterface = builder.establish()
        return tunInterface != null
    }

    /** Start hev-socks5-tunnel, bridging the TUN fd to the core's SOCKS5 inbound. */
    private fun startHev() {
        // tunInterface keeps ownership of the descriptor and hev only gets the raw int, so the fd
        // must stay open until stopHev has returned.
        val fd = checkNotNull(tunInterface) { "TUN fd is null" }.fd
        val configFile = File(filesDir, "hev-socks5-tunnel.yaml")
        // Rewritten on every start so the current activeMtu reaches hev.
        configFile.writeText(buildHevConfig())
        TProxyService.TProxyStartService(configFile.absolutePath, fd)
        hevRunning = true
        Log.i(TAG, "hev-socks5-tunnel started")
    }

    /** hev-socks5-tunnel config; its MTU is the one [establishVpn] announced ([activeMtu]). */
    private fun buildHevConfig(): String = buildString {
        appendLine("tunnel:")
        // Must equal the MTU set on the builder in establishVpn.
        appendLine("  mtu: $activeMtu")
        appendLine("  ipv4: $TUN_ADDRESS")
        appendLine("socks5:")
        appendLine("  port: $SOCKS_PORT")
        appendLine("  address: 127.0.0.1")
        appendLine("  udp: 'udp'")
        appendLine("misc:")
        appendLine("  tcp-read-write-timeout: 300000")
        appendLine("  udp-read-write-timeout: 60000")
        appendLine("  log-level: warn")
    }

    /**
     * Stop hev-socks5-tunnel if it is running and remember when, for [ensureHevCooldown].
     * Call this BEFORE the TUN fd is closed (hev reads from it).
     */
    private fun stopHev() {
        if (!hevRunning) return
        runCatching { TProxyService.TProxyStopService() }
            .onFailure { Log.e(TAG, "TProxyStopService failed", it) }
        // Marked stopped and time-stamped even when the native stop threw, so the guard above and
        // the cooldown still apply.
        hevRunning = false
        lastHevStopAtMs = System.currentTimeMillis()
    }

    /** Wait until at least [HEV_RESTART_GAP_MS] has passed since the last tproxy stop. */
    private suspend fun ensureHevCooldown() {
        val sinceStop = System.currentTimeMillis() - lastHevStopAtMs
        // Example: a stop 200 ms ago waits 500 ms more. Before any stop lastHevStopAtMs is 0, so
        // sinceStop is far above the gap; a negative value after a clock change also skips the
        // wait.
        if (sinceStop in 0 until HEV_RESTART_GAP_MS) {
            delay(HEV_RESTART_GAP_MS - sinceStop)
        }
    }

    // ─── Stats loop ─────────────────────────────────────────────────────────────────────

    /**
     * Poll per-direction traffic deltas and publish them to [VpnManager]. Deltas are
     * accumulated into the running [upTotal]/[downTotal], so totals survive Smart Connect
     * core restarts. Each sample's delta is what accrued since the last tick; dividing by
     * the real elapsed interval (measured, not assumed) yields the current upload- and
     * download-speed. Battery Saver slows the tick. The same sample drives the persistent
     * notification (~1 Hz).
     */
    private fun startStatsLoop() {
        statsJob?.cancel()
        statsJob = scope.launch {
            var lastTickAt = System.currentTimeMillis()
            while (isActive) {
                delay(if (batterySaver) BATTERY_STATS_INTERVAL_MS else STATS_INTERVAL_MS)
                val now = System.currentTimeMillis()
                // Measured wall-clock interval (guard div/0); not a fixed 1000 ms assumption.
                val dtMs = (now - lastTickAt).coerceAtLeast(1L)
                lastTickAt = now
                val (deltaUp, deltaDown) = XrayCoreManager.queryTraffic()
                // switchTo never resets these, so the totals span Smart Connect core switches.
                upTotal += deltaUp; downTotal += deltaDown
                val stats = TrafficStats(
                    uploadTotal = upTotal, downloadTotal = downTotal,
                    uploadSpeed = deltaUp * 1000L / dtMs,
                    downloadSpeed = deltaDown * 1000L / dtMs,
                )
                VpnManager.setTraffic(stats)
                // lastNotifyAtMs is also set by other updateNotification calls, so a switch
                // notification postpones the next traffic update.
                if (now - lastNotifyAtMs >= NOTIFY_INTERVAL_MS) {
                    updateNotification(currentRemark, connected = true, traffic = stats)
                }
            }
        }
    }

    // ─── Ordered teardown ───────────────────────────────────────────────────────────────

    private fun stopTunnel() {
        // Set before the core is stopped so onCoreStopped ignores the resulting callback instead
        // of restarting the core.
        intentionalStop = true
        VpnManager.setState(VpnState.STOPPING)
        // Tear down Kill-Switch/battery watchers first so a routed disconnect isn't mistaken
        // for a network loss, and cancel Smart so the core isn't switched mid-teardown.
        unregisterNetworkMonitor()
        smartJob?.cancel(); smartJob = null
        statsJob?.cancel(); statsJob = null
        recordSession()
        // ORDER IS CRITICAL: stop tproxy (reads the fd) → stop core → close fd.
        stopHev()
        XrayCoreManager.stop()
        runCatching { tunInterface?.close() }
        tunInterface = null
        VpnManager.setState(VpnState.DISCONNECTED)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        Log.i(TAG, "tunnel stopped")
    }

    /** Convergent failure teardown: stop everything, drain the core, close fd, publish code. */
    private fun fail(failure: VpnFailure, detail: String? = null) {
        // Same teardown order as stopTunnel; the error is published before teardown and the ERROR
        // state after it.
        intentionalStop = true
        Log.e(TAG, "tunnel error: $failure${detail?.let { " — $it" } ?: ""}")
        VpnManager.setError(VpnError(failure, detail?.ifBlank { null }))
        unregisterNetworkMonitor()
        smartJob?.cancel(); smartJob = null
        statsJob?.cancel()
        recordSession()
        stopHev()
        XrayCoreManager.stop()
        runCatching { tunInterface?.close() }
        tunInterface = null
        VpnManager.setState(VpnState.ERROR)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /** Persist this session to session history (Free + Pro; no-op if nothing connected). */
    private fun recordSession() {
        val start = VpnManager.connectedSince.value
        // A non-positive connectedSince means no session reached CONNECTED, so nothing is stored.
        if (start <= 0L) return
        val record = SessionRecord(
            startEpoch = start,
            endEpoch = System.currentTimeMillis(),
            uploadBytes = upTotal,
            downloadBytes = downTotal,
            profileName = currentRemark,
        )
        val application = app
        // Launched on the application's scope, not this service's, so the save outlives
        // scope.cancel() in onDestroy.
        application.appScope.launch { application.saveSessionRecord(record) }
    }

    // ─── Kill-Switch (network watcher) + Battery Saver ────────────────────────────────

    /**
     * Track EVERY non-VPN network so Kill-Switch disconnects only when the device has NO
     * network left (not on every WiFi<->mobile handover, when the old network drops but the
     * new one is already up). With ≥1 network remaining the tunnel is left alone.
     * Also mirrors the Kill-Switch and battery-saver preferences into the service.
     */
    private fun registerNetworkMonitor() {
        unregisterNetworkMonitor()
        // The inner launch lets both preference flows collect at once; collect does not return, so
        // a second collect written after the first would never start.
        killSwitchJob = scope.launch {
            launch { collectKillSwitch() }
            prefs.batterySaver.collect(BatterySaverCollector(this@AlsaRixService))
        }

        // Without a ConnectivityManager the preference mirrors still run, but Kill-Switch never
        // fires.
        val cm = getSystemService(ConnectivityManager::class.java) ?: return
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // registerNetworkCallback also reports networks already up at registration, which
                // seeds this set.
                underlyingNetworks.add(network)
            }

            override fun onLost(network: Network) {
                underlyingNetworks.remove(network)
                // Drop only when the LAST underlying network disappears. The conditions
                // are re-checked after a short debounce so a network flap doesn't tear down.
                if (underlyingNetworks.isEmpty() && killSwitchEnabled &&
                    VpnManager.state.value == VpnState.CONNECTED
                ) {
                    // The delayed check reads all three conditions again; a network that comes up
                    // within KILL_SWITCH_DEBOUNCE_MS refills the set via onAvailable and the drop
                    // does not happen.
                    mainHandler.postDelayed({
                        if (underlyingNetworks.isEmpty() && killSwitchEnabled &&
                            VpnManager.state.value == VpnState.CONNECTED
                        ) {
                            stopTunnel()
                        }
                    }, KILL_SWITCH_DEBOUNCE_MS)
                }
            }
        }
        networkCallback = cb
        runCatching { cm.registerNetworkCallback(request, cb) }
    }

    private fun unregisterNetworkMonitor() {
        killSwitchJob?.cancel(); killSwitchJob = null
        networkCallback?.let { cb -> runCatching { getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(cb) } }
        networkCallback = null
        // Emptied so the next session's set is rebuilt only from its own callback's onAvailable
        // calls.
        underlyingNetworks.clear()
    }

    // ─── Smart Connect ──────────────────────────────────────────────────────────────────

    /**
     * Monitor the current server's real delay by actually passing traffic through its core
     * (DelayTester.realDelay). Switch after TWO consecutive slow samples of the active
     * server, or right away on a timeout — checking alternates only after the current one
     * appears down. Swaps the live service's core in-place (never tears down the TUN fd)
     * via [switchTo].
     */
    private fun startSmartConnectLoop() {
        smartJob?.cancel()
        smartJob = scope.launch {
            var failStreak = 0
            while (isActive) {
                delay(SMART_INTERVAL_MS)
                val connected = VpnManager.state.value == VpnState.CONNECTED
                // Disconnected or throttled ticks reset the streak, so a slow probe from before a
                // pause never counts toward a switch.
                if (!connected || batterySaver) { failStreak = 0; continue }
                val smartOn = runCatching { prefs.smartConnect.first() }.getOrDefault(false)
                if (smartOn) {
                    val profiles = runCatching { repo.profiles.first() }.getOrDefault(emptyList())
                    if (profiles.size >= 2) {
                        // If the active id is not in the list, the first profile is probed
                        // instead.
                        val current = profiles.firstOrNull { it.id == currentProfileId }
                            ?: profiles.firstOrNull()
                        if (current != null) {
                            // An exception from the probe maps to -1 and is treated like a
                            // timeout.
                            val rtt = runCatching { DelayTester.realDelay(current) }.getOrDefault(-1)
                            if (rtt > 0 && rtt <= SMART_HEALTHY_RTT_MS) {
                                failStreak = 0
                            } else {
                                failStreak++
                                // Switch after 2 consecutive failing probes; a single clean
                                // timeout (rtt<=0) bypasses to react faster.
                                val needed = if (rtt > 0) SMART_FAIL_STREAK else 1
                                if (failStreak >= needed) {
                                    // The fastest other profile is preferred; if none answered, or
                                    // the fastest is the current one, the next profile in list
                                    // order is used.
                                    val best = pickBest(profiles)
                                        ?.takeIf { it.id != current.id }
                                        ?: nextProfile(profiles, current)
                                    if (best != null && best.id != current.id) switchTo(best)
                                    // Reset after every attempt, whether or not a switch happened,
                                    // so another switch needs a fresh streak.
                                    failStreak = 0
                                }
                            }
                        }
                    } else failStreak = 0
                } else failStreak = 0
            }
        }
    }

    /** Notification "Next server" action: switch to the next profile. */
    private suspend fun nextServer() {
        if (VpnManager.state.value != VpnState.CONNECTED) return
        val profiles = runCatching { repo.profiles.first() }.getOrDefault(emptyList())
        if (profiles.size < 2) return
        // Unlike the Smart loop, an unknown current id does nothing here.
        val current = profiles.firstOrNull { it.id == currentProfileId } ?: return
        nextProfile(profiles, current)?.let { switchTo(it) }
    }

    private fun nextProfile(
        profiles: List<ProfileConfig>,
        current: ProfileConfig,
    ): ProfileConfig? {
        if (profiles.size < 2) return null
        val idx = profiles.indexOfFirst { it.id == current.id }
        // Example with three profiles: from index 2 the result is index 0; a current profile
        // missing from the list yields the first.
        return if (idx < 0) profiles.firstOrNull()
        else profiles[(idx + 1) % profiles.size]
    }

    /** Probe [profiles] in parallel (ping) and return the one with the lowest positive RTT, or null. */
    private suspend fun pickBest(
        profiles: List<ProfileConfig>,
    ): ProfileConfig? {
        val rtt = ConcurrentHashMap<String, Int>()
        runCatching {
            // Results arrive from parallel probes, hence the concurrent map. Non-positive times
            // are never stored, so those profiles drop out below; if pingAll throws, whatever was
            // recorded so far is still used.
            DelayTester.pingAll(profiles, 4) { id, ms -> if (ms > 0) rtt[id] = ms }
        }
        // Returns null when no profile reported a positive time.
        return profiles.filter { (rtt[it.id] ?: -1) > 0 }.minByOrNull { rtt[it.id] ?: Int.MAX_VALUE }
    }

    /**
     * Stop the current core and start a new one with [best]'s config, leaving the TUN fd
     * and hev-socks5-tunnel untouched. A brief pause separates the old core's stop from
     * the new core's start.
     */
    private suspend fun switchTo(best: ProfileConfig) {
        Log.i(TAG, "smart switch -> ${best.displayName}")
        // Options are read at switch time, so the new core uses the current settings, not those of
        // the first connect.
        val booster = runCatching { prefs.booster.first() }.getOrDefault(false)
        val mode = runCatching { prefs.connectionMode.first() }.getOrDefault(ConnectionMode.NORMAL)
        val dns = runCatching { prefs.dnsServers.first() }.getOrDefault("")
        val fragment = runCatching { prefs.fragment.first() }.getOrDefault(false)
        val blockAds = runCatching { prefs.blockAds.first() }.getOrDefault(true)
        val blockUdp = runCatching { prefs.blockUdp.first() }.getOrDefault(true)
        val iranDirect = runCatching { prefs.iranDirectEffective.first() }.getOrDefault(false)
        val configJson = XrayConfigBuilder.build(
            best,
            booster = booster,
            mode = mode,
            dnsServers = dns,
            fragment = fragment,
            blockAds = blockAds,
            blockUdp = blockUdp,
            iranDirect = iranDirect,
        )

        // Keeps onCoreStopped from treating the stop below as a crash and from racing
        // restartCoreOrStop.
        coreSwitching = true
        try {
            // Stop the old core, pause briefly, then start the new one.
            runCatching { XrayCoreManager.stop() }
            delay(SMART_DRAIN_MS)
            if (!XrayCoreManager.start(configJson)) {
                Log.e(TAG, "smart switch failed to start new core")
                val previous = lastConfig
                if (previous == null || !XrayCoreManager.start(previous)) {
                    val detail = XrayCoreManager.lastError
                    mainHandler.post { fail(VpnFailure.CORE_REFUSED, detail) }
                }
                return
            }
            // Updated only after the new core started, so auto-recovery restarts the profile that
            // is actually running.
            lastConfig = configJson
            currentProfileId = best.id
            currentRemark = best.displayName
            VpnManager.setActiveRemark(best.displayName)
            updateNotification(best.displayName, connected = true)
            runCatching { repo.selectProfile(best.id) }   // keep UI selection in sync
        } finally {
            coreSwitching = false
        }
    }

    override fun onDestroy() {
        // Cancels the stats, Smart and preference loops; the session record runs on the app scope
        // and is not affected.
        scope.cancel()
        // Cleared so core callbacks after destruction no longer reach this instance.
        XrayCoreManager.statusListener = null
        super.onDestroy()
    }

    // ─── Notification ───────────────────────────────────────────────────────────────────

    private fun buildNotification(
        remark: String,
        connected: Boolean,
        traffic: TrafficStats? = null,
    ): Notification {
        // Creating a channel whose id already exists does not create a second one, so this runs on
        // every build.
        createChannel()
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        val openIntent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val stopIntent = PendingIntent.getService(
            this, 1, Intent(this, AlsaRixService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val title = if (connected) remark.ifBlank { getString(R.string.connected) }
            else getString(R.string.app_name)
        val text = when {
            !connected -> getString(R.string.connecting)
            traffic != null -> getString(
                R.string.notif_rates,
                Formatters.speed(traffic.downloadSpeed),
                Formatters.speed(traffic.uploadSpeed),
            )
            else -> getString(R.string.connected)
        }
        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(openIntent)
            .addAction(0, getString(R.string.disconnect), stopIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        // The subtitle is the sum of this session's upload and download.
        if (connected && traffic != null) {
            builder.setSubText(getString(R.string.notif_session_total,
                Formatters.bytes(traffic.uploadTotal + traffic.downloadTotal)))
        }
        // "Next server" shortcut: Pro/VIP only, and only when there's an alternative.
        if (connected && showNextServerAction) {
            val nextIntent = PendingIntent.getService(
                this, 2, Intent(this, AlsaRixService::class.java).setAction(ACTION_NEXT_SERVER),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            builder.addAction(0, getString(R.string.notif_next_server), nextIntent)
        }
        return builder.build()
    }

    private fun updateNotification(
        remark: String,
        connected: Boolean,
        traffic: TrafficStats? = null,
    ) {
        val nm = getSystemService(NotificationManager::class.java)
        nm?.notify(NOTIFICATION_ID, buildNotification(remark, connected, traffic))
        lastNotifyAtMs = System.currentTimeMillis()
    }

    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID, getString(R.string.notification_channel),
                NotificationManager.IMPORTANCE_LOW,
            )
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }

    companion object {
        private const val TAG = "AlsaRixService"
        const val ACTION_START = "com.alsarix.client.action.START"
        const val ACTION_STOP = "com.alsarix.client.action.STOP"
        const val ACTION_NEXT_SERVER = "com.alsarix.client.action.NEXT_SERVER"
        const val EXTRA_CONFIG = "extra_config_json"
        const val EXTRA_REMARK = "extra_remark"
        private const val NOTIFICATION_CHANNEL_ID = "xray_vpn_channel"
        private const val NOTIFICATION_ID = 1

        // TUN address/prefix shared by the VPN builder and the hev config, and the
        // core's local SOCKS5 port that hev-socks5-tunnel connects to.
        private const val TUN_ADDRESS = "26.26.26.1"
        private const val TUN_PREFIX = 30
        private const val SOCKS_PORT = 10808

        /** Minimum gap between one tproxy stop and the next start. */
        private const val HEV_RESTART_GAP_MS = 700L

        // When tproxy was last stopped; read by ensureHevCooldown().
        @Volatile private var lastHevStopAtMs = 0L

        // Stats are sampled at 2 Hz for responsive speeds; the notification is
        // updated at most ~1 Hz (combined upload+download rates + this-session total).
        private const val STATS_INTERVAL_MS = 500L
        private const val NOTIFY_INTERVAL_MS = 1_000L
        // Smart Connect parameters: a healthy server has real_delay <= SMART_HEALTHY_RTT_MS;
        // we switch after SMART_FAIL_STREAK consecutive failing probes; SMART_DRAIN_MS is the
        // pause between stopping the old core and starting the new one.
        private const val SMART_INTERVAL_MS = 25_000L   // monitoring cadence
        private const val SMART_HEALTHY_RTT_MS = 400
        private const val SMART_FAIL_STREAK = 2
        private const val SMART_DRAIN_MS = 300L

        // Kill-Switch: never drop on a transient network flap — wait for the new network to
        // come up/stabilise before declaring onLost a real loss.
        private const val KILL_SWITCH_DEBOUNCE_MS = 1_500L

        // Battery Saver: poll traffic less often (fewer wakeups), and skip the
        // smart-connect probe while throttled.
        private const val BATTERY_STATS_INTERVAL_MS = 3_000L
    }
}
