package com.alsarix.client.ui.stats

/** One bar of the 7-day chart: the day's short weekday name and its traffic. */
data class DayUsage(val label: String, val bytes: Long)
