package com.alsarix.client.service

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.alsarix.client.XrayApplication
import kotlinx.coroutines.flow.first

/**
 * One-tap VPN toggle for the home-screen widget: disconnects an active tunnel, otherwise connects
 * the selected config with the stored connection settings (as a scheduled connect does).
 */
object QuickConnect {

    suspend fun toggle(ctx: Context) {
        if (VpnManager.state.value.isActive) {
            VpnManager.stopVpn(ctx)
            return
        }
        val repo = XrayApplication.instance.container.profileRepository
        val profile = repo.selectedProfile()
        // Without VPN consent or a config there is nothing to connect; the app is opened, where
        // the connect button asks for consent and configs are added.
        if (VpnService.prepare(ctx) != null || profile == null) {
            ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
                ?.let { ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            return
        }
        VpnManager.startVpn(
            ctx,
            profile,
            booster = repo.booster.first(),
            mode = repo.connectionMode.first(),
            dnsServers = repo.dnsServers.first(),
            fragment = repo.fragment.first(),
            blockAds = repo.blockAds.first(),
            blockUdp = repo.blockUdp.first(),
            iranDirect = repo.iranDirectEffective.first(),
        )
    }
}
