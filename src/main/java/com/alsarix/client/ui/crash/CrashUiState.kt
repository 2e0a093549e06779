/*
 * Holds the crash-game screen state: server config and round state, plus the local stake, auto
 * cash-out setting and in-flight request flags. Computed getters read the round phase, own bet and
 * seats from the state, and decide whether betting or cashing out is allowed.
 */
package com.alsarix.client.ui.crash

import com.alsarix.client.data.model.CrashBet
import com.alsarix.client.data.model.CrashConfig
import com.alsarix.client.data.model.CrashLeader
import com.alsarix.client.data.model.CrashPhase
import com.alsarix.client.data.model.CrashSeat
import com.alsarix.client.data.model.CrashState

data class CrashUiState(
    val config: CrashConfig? = null,
    val state: CrashState? = null,
    /** Выбранная ставка. */
    val stake: Int = 10,
    /** Автовывод (множитель); null — выключен. */
    val auto: Double? = 2.0,
    /** Последний настроенный автовывод. */
    val lastAuto: Double = 2.0,
    val leaders: List<CrashLeader> = emptyList(),
    val leadersOpen: Boolean = false,
    val loadingLeaders: Boolean = false,
    val balance: Int = 0,
    val betting: Boolean = false,
    val cashingOut: Boolean = false,
    /** Последний вывод: множитель и сумма. */
    val lastWin: Pair<Double, Int>? = null,
    /** Итоги последних кругов (точка взрыва). */
    val recent: List<Double> = emptyList(),
    val error: String? = null,
) {
    /**
     * Before any state arrives, the phase reads as BETTING, but canBet still stays false because
     * config is null.
     */
    val phase: CrashPhase get() = state?.round?.phase ?: CrashPhase.BETTING
    val mine: CrashBet? get() = state?.mine
    val seats: List<CrashSeat> get() = state?.seats ?: emptyList()

    /**
     * All five conditions must hold; for example, balance 5 with stake 10 gives false even during
     * BETTING.
     */
    val canBet: Boolean
        get() = config?.enabled == true && phase == CrashPhase.BETTING && mine == null &&
            !betting && balance >= stake

    /**
     * Null when config, its curve or the state is missing; otherwise the state computes the exit
     * point from the curve.
     */
    fun exitAt(): Double? = config?.curve?.let { state?.myExitAt(it) }

    /**
     * A non-null exitAt counts as already cashed out, so the button is disabled.
     */
    val canCashOut: Boolean
        get() = phase == CrashPhase.RUNNING && mine != null && exitAt() == null && !cashingOut

    /** Потолок множителя под текущую ставку: maxWin / stake, 0 без лимитов или ставки. */
    val winCeiling: Int
        get() {
            val limits = config?.limits ?: return 0
            // Returning early for zero or negative stake avoids dividing by zero.
            if (stake <= 0) return 0
            // Integer division truncates: maxWin 1000 with stake 30 gives 33.
            return limits.maxWin / stake
        }
}
