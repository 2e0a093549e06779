package com.alsarix.client.util

import java.util.Calendar
import java.util.Locale

/**
 * A day of the Jalali (Persian solar) calendar. [of] converts an epoch time in the device's time
 * zone; [dayKey] gives the "yyyy-MM-dd" key daily totals are stored under, always in ASCII digits
 * so month prefixes match whatever the app language.
 */
data class JalaliDate(val year: Int, val month: Int, val day: Int) {

    companion object {
        // Day of the Gregorian year at which each month starts (non-leap).
        private val G_DAYS_BEFORE = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)

        fun of(epochMs: Long): JalaliDate {
            val c = Calendar.getInstance().apply { timeInMillis = epochMs }
            return fromGregorian(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
        }

        /** 33-year arithmetic cycle, exact for the years 1210..1635 (1831..2256 CE). */
        fun fromGregorian(gy: Int, gm: Int, gd: Int): JalaliDate {
            val gy2 = if (gm > 2) gy + 1 else gy
            var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 +
                gd + G_DAYS_BEFORE[gm - 1]
            var jy = -1595 + 33 * (days / 12053)
            days %= 12053
            jy += 4 * (days / 1461)
            days %= 1461
            if (days > 365) {
                jy += (days - 1) / 365
                days = (days - 1) % 365
            }
            return if (days < 186) JalaliDate(jy, 1 + days / 31, 1 + days % 31)
            else JalaliDate(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
        }

        fun isLeap(year: Int): Boolean = Math.floorMod(year, 33) in intArrayOf(1, 5, 9, 13, 17, 22, 26, 30)

        /** Months 1-6 have 31 days, 7-11 have 30, Esfand 29 (30 in a leap year). */
        fun monthLength(year: Int, month: Int): Int = when {
            month <= 6 -> 31
            month <= 11 -> 30
            isLeap(year) -> 30
            else -> 29
        }

        fun dayKey(epochMs: Long): String = of(epochMs).let {
            String.format(Locale.US, "%04d-%02d-%02d", it.year, it.month, it.day)
        }
    }
}
