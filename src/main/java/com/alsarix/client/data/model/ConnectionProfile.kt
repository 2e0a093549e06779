package com.alsarix.client.data.model

/**
 * A named bundle of VPN client settings.
 */
data class ConnectionProfile(
    val id: String = "",
    val name: String = "",
    val mode: ConnectionMode = ConnectionMode.NORMAL,
    val dnsServers: String = "",
    val fragment: Boolean = false,
    val blockAds: Boolean = true,
    val blockUdp: Boolean = true,
    val customMtu: Int = 0,
    val iranDirect: Boolean = false,
    val allowedApps: List<String> = emptyList(),
)
