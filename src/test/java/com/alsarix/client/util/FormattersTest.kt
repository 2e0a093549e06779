/*
 * Tests Formatters under the US locale, which is set before and restored after each test so
 * decimal points and digits are fixed. One test switches to Persian to check localized digits.
 */
package com.alsarix.client.util

import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Sizes in binary units, durations from milliseconds, server ISO times. */
class FormattersTest {
    private val locale = Locale.getDefault()

    @Before fun english() = Locale.setDefault(Locale.US)
    @After fun restore() = Locale.setDefault(locale)

    @Test fun bytesSpeedAndDuration() {
        assertEquals("512 B", Formatters.bytes(512))
        // Units step by 1024: 1536 bytes is 1.5 KB, and 1 shl 30 bytes is exactly 1.0 GB, still
        // shown with one decimal.
        assertEquals("1.5 KB", Formatters.bytes(1536))
        assertEquals("1.0 GB", Formatters.bytes(1L shl 30))
        assertEquals("2.0 MB/s", Formatters.speed(2L shl 20))
        // 3,725,000 ms is 1 h 2 min 5 s; once hours are shown, the seconds are dropped.
        assertEquals("1h 2m", Formatters.duration(3_725_000))
        assertEquals("2m 5s", Formatters.duration(125_000))
        assertEquals("30s", Formatters.duration(30_000))
    }

    @Test fun countUsesTheLocaleDigits() {
        Locale.setDefault(Locale.forLanguageTag("fa"))
        assertEquals("۱۴۰۳", Formatters.count(1403))
    }

    @Test fun isoTimes() {
        assertEquals(1_714_566_896_789L, Formatters.epochMillis("2024-05-01T12:34:56.789Z"))
        assertEquals(1_714_566_896_000L, Formatters.epochMillis("2024-05-01T12:34:56Z"))
        // 16:04:56.123456 at +03:30 is 12:34:56.123 UTC, the same second as above, and digits past
        // the milliseconds are dropped.
        assertEquals(1_714_566_896_123L, Formatters.epochMillis("2024-05-01T16:04:56.123456+03:30"))
        assertNull(Formatters.epochMillis("yesterday"))
        assertNull(Formatters.epochMillis(null))
        val now = System.currentTimeMillis()
        val iso = Formatters.nowIso()
        // nowIso must parse back to within one second after the clock reading taken just before
        // it.
        assertTrue(Formatters.epochMillis(iso)!! - now in 0..1000)
    }
}
