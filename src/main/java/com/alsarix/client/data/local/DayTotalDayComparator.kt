/*
 * Orders DayTotal values ascending by day using compareValues, which places nulls first.
 */
package com.alsarix.client.data.local

import com.alsarix.client.data.model.DayTotal

class DayTotalDayComparator : Comparator<DayTotal> {
    override fun compare(o1: DayTotal, o2: DayTotal): Int {
        return compareValues(o1.day, o2.day)
    }
}
