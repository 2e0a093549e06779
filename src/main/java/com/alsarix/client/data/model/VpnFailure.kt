package com.alsarix.client.data.model

/**
 * Causes a VPN session can fail with.
 */
enum class VpnFailure { EMPTY_CONFIG, TUN_UNAVAILABLE, CORE_REFUSED, UNKNOWN }
