package com.alsarix.client.data.model

/**
 * The user's usage report for one calendar month.
 * * [isEmpty] is true when [daysRecorded] == 0;
 * * the average per recorded day ([averageBytesPerRecordedDay])
 *   counts only the days there is data for, never the full
 *   month, so it divides by [daysRecorded];
 * * [busiestDay] may be null.
 */
data class MonthlyReport(
    val year: Int = 0,
    val month: Int = 0,
    val uploadBytes: Long = 0,
    val downloadBytes: Long = 0,
    val sessions: Int = 0,
    val connectedMs: Long = 0,
    val daysRecorded: Int = 0,
    val daysInMonth: Int = 0,
    val busiestDay: DayTotal? = null,
    /// Change relative to another period as a fraction; may be null.
    val changeFraction: Double? = null,
) {
    val totalBytes: Long get() = uploadBytes + downloadBytes
    val isEmpty: Boolean get() = daysRecorded == 0

    /**
     * Integer division truncates, and the zero guard keeps an empty month at 0 instead of
     * throwing; for example, 3,500 bytes over 3 recorded days gives 1,166.
     */
    val averageBytesPerRecordedDay: Long
        get() = if (daysRecorded == 0) 0L else totalBytes / daysRecorded
}
