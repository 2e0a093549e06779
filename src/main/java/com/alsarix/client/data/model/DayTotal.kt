/*
 * Holds one day's traffic and connection totals, with zero defaults.
 */
package com.alsarix.client.data.model

/**
 * One day's traffic totals.
 */
data class DayTotal(
    val day: String = "",
    val uploadBytes: Long = 0L,
    val downloadBytes: Long = 0L,
    val sessions: Int = 0,
    val connectedMs: Long = 0L,
) {
    /**
     * Recomputed on each read, so 300 up and 700 down give 1000.
     */
    val totalBytes: Long get() = uploadBytes + downloadBytes
}
