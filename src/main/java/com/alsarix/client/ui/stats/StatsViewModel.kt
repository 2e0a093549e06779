package com.alsarix.client.ui.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.model.SessionRecord
import com.alsarix.client.data.model.TrafficStats
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.data.repository.ProfileRepository
import com.alsarix.client.service.VpnManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class StatsViewModel(private val repo: ProfileRepository) : ViewModel() {

    /**
     * Upstream collection stops 5 s after the last subscriber leaves, so a quick resubscribe
     * reuses the running collection.
     */
    val sessions: StateFlow<List<SessionRecord>> = SortedSessionsFlow(repo.sessions)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val summary: StateFlow<StatsSummary> = SummaryFlow(repo.sessions)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), StatsSummary())

    /** Per-day traffic for the last 7 days, computed from recorded sessions. */
    val dailyUsage: StateFlow<List<DayUsage>> =
        DailyUsageFlow(repo.sessions, this)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Week-over-week recap, computed from recorded sessions. */
    val weeklyRecap: StateFlow<WeeklyRecap> =
        WeeklyRecapFlow(repo.sessions, this)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), WeeklyRecap())

    /** Live connection state, surfaced from the VPN service. */
    val vpnState: StateFlow<VpnState> = VpnManager.state
    val connectedSince: StateFlow<Long> = VpnManager.connectedSince
    val traffic: StateFlow<TrafficStats> = VpnManager.traffic

    /**
     * Returning the Job lets callers wait for the deletion to finish.
     */
    fun clearHistory(): Job = viewModelScope.launch { repo.clearSessions() }

    // ── helpers ──────────────────────────────────────────────────────────────

    /**
     * Day-aligned bucket edges for the last [days] days (midnight-aligned),
     * returned as an array of [days + 1] timestamps, ascending.
     */
    private fun dayEdges(days: Int): LongArray {
        // Days are stepped with calendar arithmetic, not a fixed 24 h, so edges stay on local
        // midnight across clock changes. For days = 7, edges[0] is midnight six days ago and
        // edges[7] is midnight tomorrow.
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        cal.add(Calendar.DAY_OF_YEAR, -(days - 1))
        val edges = LongArray(days + 1)
        for (i in 0..days) {
            edges[i] = cal.timeInMillis
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }
        return edges
    }

    /**
     * Week-over-week recap. "This week" is the trailing 7 days; "last week" is
     * the 7 days before that. Bytes a session straddles are attributed
     * proportionally by how much of its duration falls in each window.
     */
    internal fun buildWeeklyRecap(sessions: List<SessionRecord>): WeeklyRecap {
        // 15 day-boundary edges: index 0..7 = last week, 7..14 = this week.
        val edges = dayEdges(14)
        val weekStart = edges[7]   // midnight 6 days ago
        val weekEnd   = edges[14]  // midnight tomorrow (exclusive)

        // Sessions count toward this week by their end time, but the byte sums below take every
        // overlapping session.
        val thisWeek = sessions.filter { it.endEpoch >= weekStart && it.endEpoch < weekEnd }
        // With no session ending this week the recap is empty even if last week had traffic; this
        // also keeps maxOf below from throwing.
        if (thisWeek.isEmpty()) return WeeklyRecap()

        val thisWeekBytes = sessions.sumOf { bytesWithin(it, weekStart, weekEnd) }
        val lastWeekBytes = sessions.sumOf { bytesWithin(it, edges[0], weekStart) }

        val dayPattern = SimpleDateFormat("EEEE", Locale.getDefault())
        // Days with zero bytes are dropped, so busiestDay is null when no day had traffic.
        val busiestDay = (7 until 14).map { day ->
            day to sessions.sumOf { bytesWithin(it, edges[day], edges[day + 1]) }
        }.filter { it.second > 0 }.maxByOrNull { it.second }
            ?.let { dayPattern.format(Date(edges[it.first])) }

        return WeeklyRecap(
            thisWeekBytes,
            lastWeekBytes,
            thisWeek.size,
            thisWeek.sumOf { it.durationMs },
            busiestDay,
            thisWeek.maxOf { it.durationMs },
        )
    }

    /** Traffic per day for the last 7 days, labelled with the short weekday name. */
    internal fun buildDailyUsage(sessions: List<SessionRecord>): List<DayUsage> {
        val edges = dayEdges(7)
        val dayPattern = SimpleDateFormat("E", Locale.getDefault())
        return (0 until 7).map { day ->
            DayUsage(
                dayPattern.format(Date(edges[day])),
                sessions.sumOf { bytesWithin(it, edges[day], edges[day + 1]) },
            )
        }
    }

    /** Bytes a session spent inside the half-open window [from, to). */
    private fun bytesWithin(session: SessionRecord, from: Long, to: Long): Long {
        val start = session.startEpoch
        val end = session.endEpoch
        if (end <= from || start >= to) return 0L
        val duration = end - start
        // A zero-length or reversed session falls wholly in the window holding its start.
        if (duration <= 0) return if (start in from until to) session.totalBytes else 0L
        val overlap = minOf(end, to) - maxOf(start, from)
        if (overlap <= 0) return 0L
        // Splitting into quotient and remainder avoids computing totalBytes * overlap directly,
        // which could overflow Long. Example: 1000 bytes over 300 ms with 100 ms overlap gives
        // 3*100 + 100*100/300 = 333.
        return session.totalBytes / duration * overlap +
                session.totalBytes % duration * overlap / duration
    }

}
