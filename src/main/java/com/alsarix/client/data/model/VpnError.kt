package com.alsarix.client.data.model

/**
 * A VPN failure cause plus an optional technical detail line.
 */
data class VpnError(val failure: VpnFailure, val detail: String? = null)
