package com.alsarix.client.data.model

/**
 * The tunnel's lifecycle as the service reports it.
 */
enum class VpnState {
    DISCONNECTED, CONNECTING, CONNECTED, STOPPING, ERROR;

    /** True while the tunnel is coming up or up. */
    val isActive: Boolean get() = this == CONNECTING || this == CONNECTED
}
