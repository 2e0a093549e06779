package com.alsarix.client.service

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.alsarix.client.XrayApplication

/**
 * One-tap VPN toggle for the home-screen widget: disconnects an active tunnel, otherwise connects
 * the selected config with the stored connection settings through the scheduled connect.
 */
object QuickConnect {

    suspend fun toggle(ctx: Context) {
        if (VpnManager.state.value.isActive) {
            VpnManager.stopVpn(ctx)
            return
        }
        // Without VPN consent or a config there is nothing to connect; the app is opened, where
        // the connect button asks for consent and configs are added.
        if (VpnService.prepare(ctx) != null || XrayApplication.instance.container.profileRepository.selectedProfile() == null) {
            ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
                ?.let { ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            return
        }
        ScheduleReceiver().connect(ctx)
    }
}
