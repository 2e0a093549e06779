package com.alsarix.client.data.local

import com.alsarix.client.data.model.DayTotal

/**
 * Ascending by day; ties return 0, so stable sorts keep input order.
 */
class AddSessionDayComparator : Comparator<DayTotal> {
    override fun compare(o1: DayTotal, o2: DayTotal): Int {
        val firstDay = o1.day
        val secondDay = o2.day
        return compareValues(firstDay, secondDay)
    }
}
