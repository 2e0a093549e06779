package com.alsarix.client.ui.stats

/** Totals over the recorded sessions. */
data class StatsSummary(
    val uploadBytes: Long = 0L,
    val downloadBytes: Long = 0L,
    val connectedMs: Long = 0L,
    val sessions: Int = 0,
)
