/*
 * Tests ConnectionScheduler.nextTrigger, which takes the current time, a time of day in minutes
 * since midnight and a weekday bitmask. It checks the resulting epoch time against Calendar-built
 * local times in one week.
 */
package com.alsarix.client.service

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConnectionSchedulerTest {

    /** Wednesday 15 May 2024 at [hour]:[minute], local time. */
    private fun wed(day: Int = 15, hour: Int, minute: Int = 0): Long =
        Calendar.getInstance().apply { clear(); set(2024, Calendar.MAY, day, hour, minute) }.timeInMillis

    @Test fun nextAlarmHonoursTheDayMaskWhereZeroAndAllDaysMeanEveryDay() {
        val now = wed(hour = 10)
        for (everyDay in listOf(0, 127)) {
            // 09:00 has passed today, so tomorrow; 11:00 is still ahead today.
            assertEquals(wed(16, 9), ConnectionScheduler.nextTrigger(now, 9 * 60, everyDay))
            assertEquals(wed(15, 11), ConnectionScheduler.nextTrigger(now, 11 * 60, everyDay))
        }
        // Bit (dayOfWeek - 1): SUNDAY is 1, so it maps to bit 0, and MONDAY gives value 2; from
        // Wednesday 15 the next Monday is the 20th.
        val mondays = 1 shl (Calendar.MONDAY - 1)
        assertEquals(wed(20, 9, 30), ConnectionScheduler.nextTrigger(now, 9 * 60 + 30, mondays))
        val wednesdays = 1 shl (Calendar.WEDNESDAY - 1)
        // The mask is today's weekday, but 09:00 has already passed, so the next trigger is a week
        // later, on the 22nd.
        assertEquals(wed(22, 9), ConnectionScheduler.nextTrigger(now, 9 * 60, wednesdays))
        // A negative time of day gives null, meaning no alarm.
        assertNull(ConnectionScheduler.nextTrigger(now, -1, 0))
    }
}
