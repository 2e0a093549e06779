package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setDnsServers(servers: String) {
    this[AppPreferences.Keys.DNS_SERVERS] = servers.trim()
}
