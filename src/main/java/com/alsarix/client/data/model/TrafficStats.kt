package com.alsarix.client.data.model

/**
 * This session's byte totals and the current rates in bytes per second.
 */
data class TrafficStats(
    val uploadTotal: Long = 0,
    val downloadTotal: Long = 0,
    val uploadSpeed: Long = 0,
    val downloadSpeed: Long = 0,
)
