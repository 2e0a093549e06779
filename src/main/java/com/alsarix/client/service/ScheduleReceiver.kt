package com.alsarix.client.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log
import com.alsarix.client.XrayApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Handles the scheduled connect/disconnect alarms and re-arms the schedule
 * afterwards. When the schedule is off or the user is not VIP, the pending
 * alarms are cancelled (except on boot).
 */
class ScheduleReceiver : BroadcastReceiver() {

    private companion object {
        const val TAG = "ScheduleReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The receiver's context is only valid during onReceive, but the coroutine keeps using it
        // afterwards.
        val app = context.applicationContext
        val action = intent.action ?: return
        // goAsync keeps the broadcast alive past onReceive so the coroutine can read preferences
        // and start or stop the VPN. It must be finished exactly once.
        val pending = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val prefs = XrayApplication.instance.container.preferences
                val enabled = prefs.scheduleEnabled.first()
                val vip = prefs.isVip.first()
                if (enabled && vip) {
                    when (action) {
                        "com.alsarix.client.SCHEDULE_CONNECT" -> connect(app)
                        "com.alsarix.client.SCHEDULE_DISCONNECT" -> VpnManager.stopVpn(app)
                    }
                    // Re-arm the alarms for the next scheduled times.
                    val onMinute = prefs.scheduleOnMinute.first()
                    val offMinute = prefs.scheduleOffMinute.first()
                    val days = prefs.scheduleDays.first()
                    // This also runs for the boot action and any other action, which re-arms
                    // alarms cleared by a reboot.
                    ConnectionScheduler.apply(app, true, onMinute, offMinute, days)
                } else {
                    if (action != Intent.ACTION_BOOT_COMPLETED) {
                        ConnectionScheduler.cancel(app)
                    }
                }
            } catch (t: Throwable) {
                // Throwable is caught so a failed run is only logged.
                Log.w(TAG, "scheduled $action failed", t)
            } finally {
                // This runs in finally so the pending broadcast is released even when a read or a
                // start throws.
                pending.finish()
            }
        }
    }

    /**
     * Scheduled connect: bring the user's selected config online. Skipped
     * (logged) when the user hasn't given VPN consent yet or no config is
     * selected, and skipped silently when the VPN is already up.
     */
    internal suspend fun connect(app: Context) {
        // A non-null intent means the user still has to grant VPN consent, and a receiver has no
        // screen to ask from.
        if (VpnService.prepare(app) != null) {
            Log.i(TAG, "scheduled connect skipped: no VPN consent yet")
            return
        }
        if (VpnManager.state.value.isActive) return

        val repo = XrayApplication.instance.container.profileRepository
        val profile = repo.selectedProfile()
        if (profile == null) {
            Log.i(TAG, "scheduled connect skipped: no config selected")
            return
        }
        val booster = repo.booster.first()
        val mode = repo.connectionMode.first()
        val dns = repo.dnsServers.first()
        val fragment = repo.fragment.first()
        val blockAds = repo.blockAds.first()
        val blockUdp = repo.blockUdp.first()
        val iranDirect = repo.iranDirectEffective.first()

        VpnManager.startVpn(app, profile, booster, mode, dns, fragment, blockAds, blockUdp, iranDirect)
    }
}
