/*
 * Holds app-wide VPN state as flows that the UI can only read, while the service writes through
 * the internal setters. setState also tracks when the connection started, resets traffic on
 * disconnect or error, and then refreshes the home-screen widget. startVpn clears the last error,
 * marks the state CONNECTING, builds the Xray config JSON and sends it to AlsaRixService in a
 * START intent. stopVpn marks the state STOPPING and sends a STOP intent.
 */
package com.alsarix.client.service

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.alsarix.client.XrayApplication
import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.TrafficStats
import com.alsarix.client.data.model.VpnError
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.parser.XrayConfigBuilder
import com.alsarix.client.widget.VpnWidgetProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Central, app-wide holder for VPN state. UI observes this; the
 * [AlsaRixService] pushes updates into it.
 */
object VpnManager {

    private val _state = MutableStateFlow(VpnState.DISCONNECTED)
    val state: StateFlow<VpnState> = _state.asStateFlow()

    private val _traffic = MutableStateFlow(TrafficStats())
    val traffic: StateFlow<TrafficStats> = _traffic.asStateFlow()

    /**
     * Zero means there is no active connection; otherwise it holds the epoch milliseconds of the
     * first CONNECTED state.
     */
    private val _connectedSince = MutableStateFlow(0L)
    val connectedSince: StateFlow<Long> = _connectedSince.asStateFlow()

    private val _activeRemark = MutableStateFlow("")
    val activeRemark: StateFlow<String> = _activeRemark.asStateFlow()

    private val _lastError = MutableStateFlow<VpnError?>(null)
    val lastError: StateFlow<VpnError?> = _lastError.asStateFlow()

    // ─── Updates from the service ─────────────────────────────────

    internal fun setState(s: VpnState) {
        _state.value = s
        when (s) {
            VpnState.CONNECTED -> {
                // A repeated CONNECTED keeps the original start time: CONNECTED at 1000 and again
                // at 5000 leaves 1000.
                if (_connectedSince.value == 0L) {
                    _connectedSince.value = System.currentTimeMillis()
                }
            }
            // Both terminal states reset the timer and counters, so the next connection starts
            // from zero; CONNECTING and STOPPING leave them unchanged.
            VpnState.DISCONNECTED, VpnState.ERROR -> {
                _connectedSince.value = 0L
                _traffic.value = TrafficStats()
            }
            else -> {}
        }
        // Keep the home-screen widget in sync with the real service state.
        runCatching {
            // Any failure in the widget refresh is swallowed; the new state is already stored
            // above.
            VpnWidgetProvider.refresh(
                XrayApplication.instance
            )
        }
    }

    internal fun setTraffic(t: TrafficStats) { _traffic.value = t }
    internal fun setActiveRemark(remark: String) { _activeRemark.value = remark }
    internal fun setError(error: VpnError?) { _lastError.value = error }

    // ─── Commands issued by the UI ────────────────────────────────

    /**
     * Request the service to connect with [profile]; this method drives
     * [AlsaRixService] with the generated Xray config.
     */
    fun startVpn(
        context: Context,
        profile: ProfileConfig,
        booster: Boolean = false,
        mode: ConnectionMode = ConnectionMode.NORMAL,
        dnsServers: String = "",
        fragment: Boolean = false,
        blockAds: Boolean = true,
        blockUdp: Boolean = true,
        iranDirect: Boolean = false,
    ) {
        // The error from a previous attempt is cleared before a new one begins.
        _lastError.value = null
        // Observers see CONNECTING before the config is built or the service is started.
        setState(VpnState.CONNECTING)
        setActiveRemark(profile.displayName)

        val json = XrayConfigBuilder.build(
            profile,
            booster = booster,
            mode = mode,
            dnsServers = dnsServers,
            fragment = fragment,
            blockAds = blockAds,
            blockUdp = blockUdp,
            iranDirect = iranDirect,
        )
        val intent = Intent(context, AlsaRixService::class.java).apply {
            action = "com.alsarix.client.action.START"
            putExtra("extra_config_json", json)
            putExtra("extra_remark", profile.displayName)
        }
        // On API 26 and above, the service is started as a foreground service, which must then
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent)
        } else {
            context.startService(intent)
        }
    }

    fun stopVpn(context: Context) {
        // The start time and traffic are kept until a later DISCONNECTED or ERROR state arrives.
        setState(VpnState.STOPPING)
        val intent = Intent(context, AlsaRixService::class.java).apply {
            action = "com.alsarix.client.action.STOP"
        }
        // The STOP intent uses plain startService on every API level.
        context.startService(intent)
    }
}
