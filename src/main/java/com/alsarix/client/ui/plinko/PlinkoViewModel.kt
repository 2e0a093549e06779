package com.alsarix.client.ui.plinko

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.R
import com.alsarix.client.data.model.PlinkoDrop
import com.alsarix.client.data.model.PlinkoRisk
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private fun Throwable.userMessage(context: Context): String =
    (this as? ApiException)?.displayMessage ?: message ?: context.getString(R.string.common_unknown_error)

/**
 * Plinko round state. The server draws the ball and returns its whole path; this view model
 * then plays that path back frame by frame.
 */
class PlinkoViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(PlinkoUiState())
    val ui: StateFlow<PlinkoUiState> = _ui.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            account.plinkoConfig().onSuccess { cfg ->
                _ui.update {
                    it.copy(
                        loading = false,
                        config = cfg,
                        balance = cfg.balance,
                        rows = it.rows.takeIf { r -> r in cfg.rows } ?: cfg.rows.first(),
                        bet = it.bet.coerceIn(cfg.limits.min, cfg.limits.max.coerceAtLeast(cfg.limits.min)),
                    )
                }
            }.onFailure { fail(it) }
        }
        viewModelScope.launch {
            // A failed history load is ignored. A ball counts as won only when payout is strictly
            // above the bet.
            account.plinkoHistory(8).onSuccess { rows ->
                _ui.update { st -> st.copy(recent = rows.map { RecentBall(it.multiplier, it.payout > it.bet) }) }
            }
        }
    }

    // Ignored while a ball is in flight, so the board cannot change under it.
    fun setRisk(risk: PlinkoRisk) = _ui.update { if (it.flight != null) it else it.copy(risk = risk) }

    fun setRows(rows: Int) = _ui.update { if (it.flight != null) it else it.copy(rows = rows) }

    /** Steps the bet with a magnitude that grows with the stake, clamped to the limits. */
    fun nudgeBet(by: Int) {
        _ui.update { st ->
            val limits = st.limits ?: return@update st
            val step = stepFor(st.bet, by)
            st.copy(bet = (st.bet + step).coerceIn(limits.min, limits.max))
        }
    }

    /** Direct bet selection, clamped to the limits. */
    fun setBet(bet: Int) = _ui.update { st ->
        val limits = st.limits ?: return@update st
        st.copy(bet = bet.coerceIn(limits.min, limits.max))
    }

    fun dismissError() = _ui.update { it.copy(error = null) }

    /** Start the bet. The server draws the ball; we then play back the path we were given. */
    fun drop() {
        // The request uses this snapshot, even if the settings change before it returns.
        val st = _ui.value
        if (!st.canDrop) return
        _ui.update { it.copy(litBucket = null, lastDrop = null, dropping = true, error = null) }

        viewModelScope.launch {
            account.plinkoDrop(st.risk, st.rows, st.bet)
                .onSuccess { animate(it) }
                .onFailure { fail(it) }
        }
    }

    /**
     * Plays one ball down the board, then settles it into its bucket and applies the round's
     * resulting balance.
     */
    private suspend fun animate(drop: PlinkoDrop) {
        // Debit the stake while the ball is in flight.
        _ui.update { it.copy(balance = it.balance - drop.bet) }

        // One segment per row plus one for the drop into the bucket. With 12 rows this is 13 × 8 =
        // 104, and the inclusive loop runs 105 frames of 16 ms each, about 1.7 s.
        val segments = (drop.rows + 1) * FRAMES_PER_ROW
        for (frame in 0..segments) {
            // Progress is measured in rows, so it runs from 0.0 up to rows + 1 on the last frame.
            _ui.update { it.copy(flight = BallInFlight(drop.path, frame.toFloat() / FRAMES_PER_ROW)) }
            delay(FRAME_MS)
        }

        _ui.update {
            it.copy(
                flight = null,
                litBucket = drop.bucket,
                lastDrop = drop,
                balance = drop.balance,
                recent = (listOf(RecentBall(drop.multiplier, drop.payout > drop.bet)) + it.recent)
                    .take(8),
                dropping = false,
            )
        }

        // Keep the landed bucket marked briefly before clearing it.
        delay(RESULT_MS)
        // Clear the marker only if no newer drop has landed since; otherwise this would erase the
        // later round's bucket.
        _ui.update { st ->
            if (st.lastDrop?.roundId == drop.roundId) st.copy(litBucket = null) else st
        }
    }

    private fun fail(error: Throwable) {
        // Clears flight and dropping so a failed round does not leave the controls locked.
        _ui.update {
            it.copy(
                loading = false,
                flight = null,
                error = error.userMessage(getApplication()),
                dropping = false,
            )
        }
    }

    /** +/- step that grows with the bet. */
    private fun stepFor(bet: Int, direction: Int): Int {
        // For example, a bet of 30 steps by 10, 120 by 25 and 200 by 50.
        val step = when {
            bet < 50 -> 10
            bet < 200 -> 25
            else -> 50
        }
        return if (direction > 0) step else -step
    }

    private companion object {
        /** Frames the ball spends crossing one row. */
        const val FRAMES_PER_ROW = 8

        const val FRAME_MS = 16L

        const val RESULT_MS = 1_400L
    }
}
