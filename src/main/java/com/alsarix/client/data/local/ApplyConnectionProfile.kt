/*
 * Writes a connection profile's settings into the caller's MutablePreferences; the function only
 * changes the passed object and saves nothing itself.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.alsarix.client.data.local.AppPreferences.Keys
import com.alsarix.client.data.model.ConnectionProfile

internal suspend fun AppPreferences.applyConnectionProfile(
    profile: ConnectionProfile,
    prefs: MutablePreferences,
) {
    // The mode is stored by enum name, so renaming a constant changes the stored string.
    prefs[Keys.CONNECTION_MODE] = profile.mode.name
    prefs[Keys.DNS_SERVERS] = profile.dnsServers
    prefs[Keys.FRAGMENT] = profile.fragment
    prefs[Keys.BLOCK_ADS] = profile.blockAds
    prefs[Keys.BLOCK_UDP] = profile.blockUdp
    prefs[Keys.CUSTOM_MTU] = profile.customMtu
    prefs[Keys.IRAN_DIRECT] = profile.iranDirect
    // Allowed apps are stored as one Gson JSON string.
    prefs[Keys.ALLOWED_APPS] = gson.toJson(profile.allowedApps)
}
