/*
 * Screen state for the connection schedule; loaded stays false until the view model has read the
 * stored settings.
 */
package com.alsarix.client.ui.schedule

data class ScheduleUiState(
    val loaded: Boolean = false,
    val enabled: Boolean = false,
    val onMinute: Int = -1,
    val offMinute: Int = -1,
    val days: Int = 0,
    val canScheduleExact: Boolean = true,
    val vip: Boolean = false,
)
