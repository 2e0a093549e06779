package com.alsarix.client.ui.stats

// ─────────────────────────────────────────────────────────────────────────
//  Weekly recap: this week's usage, how it compares to last week, sessions,
//  online time, the busiest day and the longest session.
// ─────────────────────────────────────────────────────────────────────────

data class WeeklyRecap(
    val totalBytes: Long = 0L,
    val previousBytes: Long = 0L,
    val sessionCount: Int = 0,
    val connectedMs: Long = 0L,
    val busiestDayLabel: String? = null,
    val longestSessionMs: Long = 0L,
) {
    /**
     * Counts as having data only when there were sessions, so bytes alone with zero sessions still
     * read as empty.
     */
    val hasData: Boolean get() = sessionCount > 0

    /**
     * % change vs last week, or null when there is no previous baseline to
     * compare against.
     */
    val changePercent: Int?
        get() = if (previousBytes > 0) {
            (((totalBytes - previousBytes) * 100) / previousBytes).toInt()
        } else null
}
