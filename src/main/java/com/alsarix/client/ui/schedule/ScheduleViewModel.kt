/*
 * Manages the connection on/off schedule. Stored values are loaded from ProfileRepository once.
 * After that, each edit updates the state at once, then in the background saves that snapshot and
 * passes it to ConnectionScheduler.
 */
package com.alsarix.client.ui.schedule

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.repository.ProfileRepository
import com.alsarix.client.service.ConnectionScheduler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ScheduleViewModel(application: Application, private val repo: ProfileRepository) :
    AndroidViewModel(application) {

    private val _ui = MutableStateFlow(ScheduleUiState())
    val ui: StateFlow<ScheduleUiState> = _ui.asStateFlow()

    init {
        viewModelScope.launch {
            // Each setting is read once with first(), so later repository changes never reach this
            // state; the exact-alarm check is redone only by refreshPermission.
            _ui.value = ScheduleUiState(
                loaded = true,
                enabled = repo.scheduleEnabled.first(),
                onMinute = repo.scheduleOnMinute.first(),
                offMinute = repo.scheduleOffMinute.first(),
                days = repo.scheduleDays.first(),
                canScheduleExact = ConnectionScheduler.canScheduleExact(getApplication()),
                vip = repo.isVip.first(),
            )
        }
    }

    /** Re-checks the exact-alarm grant. */
    fun refreshPermission() =
        _ui.update { it.copy(canScheduleExact = ConnectionScheduler.canScheduleExact(getApplication())) }

    fun setEnabled(enabled: Boolean) = edit { it.copy(enabled = enabled) }
    fun setOn(minute: Int) = edit { it.copy(onMinute = minute) }
    fun setOff(minute: Int) = edit { it.copy(offMinute = minute) }

    /** Toggle one weekday bit; a full week (127) is stored as 0, and 0 reads as every day. */
    fun toggleDay(bit: Int) = edit {
        // Example: from 123, toggling bit 2 gives 127, which is stored as 0. From 0 (every day),
        // toggling bit 2 gives 123.
        val toggled = (if (it.days == 0) 127 else it.days) xor (1 shl bit)
        it.copy(days = if (toggled == 127) 0 else toggled)
    }

    /**
     * Applies transform to the current state synchronously, so rapid edits each build on the
     * previous one.
     */
    private fun edit(transform: (ScheduleUiState) -> ScheduleUiState) {
        val next = transform(_ui.value)
        _ui.value = next
        viewModelScope.launch {
            // Saving runs before ConnectionScheduler.apply, and both use next rather than
            // _ui.value, which a later edit may already have changed.
            repo.setSchedule(next.enabled, next.onMinute, next.offMinute, next.days)
            ConnectionScheduler.apply(getApplication(), next.enabled, next.onMinute, next.offMinute, next.days)
        }
    }
}
