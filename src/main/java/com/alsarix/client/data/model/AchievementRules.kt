/*
 * Maps session history and a config count to a set of unlocked achievements, checking each
 * threshold on its own and adding every match to one mutable set. The week-streak rule uses a
 * helper that reduces sessions to sorted, distinct day numbers.
 */
package com.alsarix.client.data.model

/**
 * Pure, deterministic evaluation of which [Achievement]s a set of [sessions] has
 * earned. Thresholds are defined here.
 */
object AchievementRules {

    private const val LONG_SESSION_MS: Long = 4L * 60L * 60L * 1000L // 4 hours
    private const val TEN_GB: Long = 10L * 1024L * 1024L * 1024L
    private const val HUNDRED_GB: Long = 100L * 1024L * 1024L * 1024L

    /** Returns the set of achievements [sessions] (and the [configCount]) unlock. */
    fun earned(sessions: List<SessionRecord>, configCount: Int): Set<Achievement> {
        // Every other rule needs at least one session, so nothing else could match here.
        if (sessions.isEmpty() && configCount < 5) return emptySet()
        val out = mutableSetOf<Achievement>()

        if (sessions.isNotEmpty()) out += Achievement.FIRST_CONNECT
        if (sessions.size >= 10) out += Achievement.TEN_SESSIONS
        if (sessions.size >= 100) out += Achievement.HUNDRED_SESSIONS
        if (configCount >= 5) out += Achievement.FIVE_CONFIGS
        if (sessions.any { it.durationMs >= LONG_SESSION_MS }) out += Achievement.LONG_SESSION

        val totalBytes = sessions.sumOf { it.totalBytes }
        if (totalBytes >= TEN_GB) out += Achievement.TEN_GIGABYTES
        if (totalBytes >= HUNDRED_GB) out += Achievement.HUNDRED_GIGABYTES

        val nightSessions = sessions.count { rec ->
            val hour = ((rec.startEpoch / 3_600_000L) % 24).toInt()
            hour in 1..4
        }
        if (nightSessions >= 20) out += Achievement.NIGHT_OWL

        if (hasWeekStreak(sessions)) out += Achievement.WEEK_STREAK

        return out
    }

    /** True when there are sessions on 7 distinct *consecutive* days. */
    private fun hasWeekStreak(sessions: List<SessionRecord>): Boolean {
        if (sessions.size < 7) return false
        // Sorting into a set collapses several sessions on one day into a single day number.
        val days = sessions
            .map { it.startEpoch / 86_400_000L }
            .toSortedSet()
            .toList()
        var run = 1
        for (i in 1 until days.size) {
            // A gap resets the run; days 10, 11, 13 give runs 2 then 1.
            run = if (days[i] == days[i - 1] + 1) run + 1 else 1
            if (run >= 7) return true
        }
        return false
    }
}
