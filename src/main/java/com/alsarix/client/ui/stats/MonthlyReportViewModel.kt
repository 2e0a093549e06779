package com.alsarix.client.ui.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alsarix.client.data.model.DayTotal
import com.alsarix.client.data.model.MonthlyReport
import com.alsarix.client.data.repository.ProfileRepository
import com.alsarix.client.util.JalaliDate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class MonthlyReportViewModel(private val repo: ProfileRepository) : ViewModel() {

    /** 0 = the current month; 1 = the month before that; ... */
    private val _offset = MutableStateFlow(0)
    val offset: StateFlow<Int> = _offset.asStateFlow()

    val isVip: StateFlow<Boolean> =
        repo.isVip.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * The clock is read only when totals or offset emit, so a month rollover appears only on the
     * next emission.
     */
    val report: StateFlow<MonthlyReport> =
        combine(repo.dailyTotals, _offset) { totals, off -> buildReport(totals, off) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), MonthlyReport())

    /** Whether the month BEFORE the shown one has any recorded data. */
    val hasOlder: StateFlow<Boolean> =
        combine(repo.dailyTotals, _offset) { totals, off ->
            val (y, m) = monthAt(off + 1)
            totals.any { it.day.startsWith(monthPrefix(y, m)) }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * No upper bound here; hasOlder tells whether stepping back finds data.
     */
    fun older() { _offset.update { it + 1 } }
    /**
     * Clamped at 0, so the report never moves past the current month.
     */
    fun newer() { _offset.update { (it - 1).coerceAtLeast(0) } }

    /** Jalali (year, month) for "now" minus [back] months. */
    private fun monthAt(back: Int): Pair<Int, Int> {
        val today = JalaliDate.of(System.currentTimeMillis())
        // Months counted from year zero so subtracting crosses year boundaries: 1403/02 back 3
        // gives idx 16834, which is 1402/11.
        val idx = today.year * 12 + (today.month - 1) - back
        return Math.floorDiv(idx, 12) to (Math.floorMod(idx, 12) + 1)
    }

    /** Prefix matching a Jalali day string: "yyyy-MM-", in ASCII digits like the day keys. */
    private fun monthPrefix(year: Int, month: Int): String = "%04d-%02d-".format(java.util.Locale.US, year, month)

    private fun buildReport(totals: List<DayTotal>, back: Int): MonthlyReport {
        val (py, pm) = monthAt(back)
        val days = totals.filter { it.day.startsWith(monthPrefix(py, pm)) }
        val (oy, om) = monthAt(back + 1)
        val prev = totals.filter { it.day.startsWith(monthPrefix(oy, om)) }

        val total = days.sumOf { it.totalBytes }
        val prevTotal = prev.sumOf { it.totalBytes }
        // changeFraction is a ratio: 150 bytes against 100 gives 0.5. It is null when the
        // previous month has no rows or zero bytes, avoiding division by zero.
        return MonthlyReport(
            year = py, month = pm,
            uploadBytes = days.sumOf { it.uploadBytes },
            downloadBytes = days.sumOf { it.downloadBytes },
            sessions = days.sumOf { it.sessions },
            connectedMs = days.sumOf { it.connectedMs },
            daysRecorded = days.size,
            daysInMonth = JalaliDate.monthLength(py, pm),
            busiestDay = days.maxByOrNull { it.totalBytes },
            changeFraction = if (prev.isNotEmpty() && prevTotal != 0L) (total - prevTotal).toDouble() / prevTotal else null,
        )
    }
}
