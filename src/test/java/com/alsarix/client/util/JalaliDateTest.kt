/*
 * Tests Jalali conversion around the Persian new year in a common year and a leap year, plus month
 * lengths. Also tests day keys under Tehran time and a Persian locale. The default zone and locale
 * are restored after each test.
 */
package com.alsarix.client.util

import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Jalali conversion and the ASCII day keys the daily totals and the monthly report match on. */
class JalaliDateTest {
    private val zone = TimeZone.getDefault()
    private val locale = Locale.getDefault()

    @After fun restore() {
        TimeZone.setDefault(zone)
        Locale.setDefault(locale)
    }

    @Test fun convertsAroundNowruzAndLeapEsfand() {
        assertEquals(JalaliDate(1401, 12, 29), JalaliDate.fromGregorian(2023, 3, 20))
        assertEquals(JalaliDate(1402, 1, 1), JalaliDate.fromGregorian(2023, 3, 21))
        assertEquals(JalaliDate(1403, 1, 1), JalaliDate.fromGregorian(2024, 3, 20))
        assertEquals(JalaliDate(1403, 7, 1), JalaliDate.fromGregorian(2024, 9, 22))
        // Esfand 1403 has a 30th day, so 1403 is a leap year, and 1404 starts one Gregorian day
        // later than 1403 did, on 2025-03-21.
        assertEquals(JalaliDate(1403, 12, 30), JalaliDate.fromGregorian(2025, 3, 20))
        assertEquals(JalaliDate(1404, 1, 1), JalaliDate.fromGregorian(2025, 3, 21))
        // Month 6 has 31 days and month 7 has 30. Esfand has 30 days in leap 1403 and 29 in 1402.
        assertEquals(listOf(31, 30, 30, 29), listOf(JalaliDate.monthLength(1403, 6), JalaliDate.monthLength(1403, 7),
            JalaliDate.monthLength(1403, 12), JalaliDate.monthLength(1402, 12)))
    }

    @Test fun dayKeyUsesLocalDayAndAsciiDigits() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))
        // The Persian locale is set so the check shows dayKey keeps ASCII digits even where
        // Formatters.count would give Persian ones.
        Locale.setDefault(Locale.forLanguageTag("fa"))
        // 2024-03-19 21:00 UTC is already 00:30 on 2024-03-20 (1 Farvardin 1403) in Tehran.
        assertEquals("1403-01-01", JalaliDate.dayKey(1_710_882_000_000L))
        assertEquals(JalaliDate(1403, 1, 1), JalaliDate.of(1_710_882_000_000L))
    }
}
