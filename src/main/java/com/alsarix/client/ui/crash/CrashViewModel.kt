/*
 * Drives a crash-game screen: it loads the game config once, then runs two loops in
 * viewModelScope, one polling round state about every second and one stamping the clock about
 * every 16 ms for animation. Every change goes through the single _ui flow via update, so polls,
 * bets, cash-outs and stake edits all land in one CrashUiState. A polled state is applied only if
 * no newer poll has already been shown. The balance is kept current between server reads by adding
 * payouts as they are learned. Stake and multiplier edits are ignored until the config has loaded.
 */
package com.alsarix.client.ui.crash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Crash game. [frame] ticks ~60Hz with the current time; [ui] is refreshed
 * from the server's round state every second.
 */
class CrashViewModel(private val repo: AccountRepository) : ViewModel() {
    private val _ui = MutableStateFlow(CrashUiState())
    val ui = _ui.asStateFlow()

    private val _frame = MutableStateFlow(0L)
    val frame = _frame.asStateFlow()

    private var poller: Job? = null
    private var ticker: Job? = null
    /**
     * Id of the last settled auto bet whose payout was credited, so each such bet adds to the
     * balance at most once.
     */
    private var paidBet: String? = null
    /**
     * issuedPoll numbers each refresh as it starts and shownPoll holds the number of the newest
     * refresh applied; if poll 5 answers after poll 6 was shown, 5 < 6 and it is dropped.
     */
    private var issuedPoll = 0L
    private var shownPoll = 0L

    init {
        viewModelScope.launch {
            repo.crashConfig()
                .onSuccess { cfg ->
                    _ui.update {
                        it.copy(
                            config = cfg,
                            stake = cfg.grid.snapStake(it.stake, cfg.limits),
                            balance = cfg.balance,
                            recent = cfg.recent,
                        )
                    }
                }
                .onFailure { e -> _ui.update { it.copy(error = e.message) } }
        }
        // Polling starts at once, alongside the config load, so a round state may arrive before
        // config is set.
        start()
    }

    private fun start() {
        // Cancelling first keeps a repeated call from leaving two loops running.
        poller?.cancel()
        poller = viewModelScope.launch {
            while (true) { refresh(); delay(1000) }
        }
        ticker?.cancel()
        ticker = viewModelScope.launch {
            while (true) { _frame.value = System.currentTimeMillis(); delay(16) }
        }
    }

    private suspend fun refresh() {
        // The number is taken before the request, so it reflects send order rather than arrival
        // order.
        val ticket = ++issuedPoll
        repo.crashState()
            .onSuccess { state ->
                // A state requested before the one already shown is older; drop it.
                if (ticket < shownPoll) return@onSuccess
                shownPoll = ticket
                _ui.update { cur ->
                    val crashed = state.round.crashPoint
                    // A crash point goes to the front of the recent list, capped at 12, for a new
                    // round or a round that just crashed; for example, recent [2.1, 1.3] plus a
                    // new round crashed at 4.0 gives [4.0, 2.1, 1.3].
                    val recent = when {
                        crashed != null && cur.state?.round?.id != state.round.id ->
                            (listOf(crashed) + cur.recent).take(12)
                        // Repeated polls of the same crashed round add nothing: the round already
                        // carried its crash point.
                        crashed != null && cur.state?.round?.crashPoint == null ->
                            (listOf(crashed) + cur.recent).take(12)
                        else -> cur.recent
                    }
                    // The round a win was shown for is over; forget it.
                    val lastWin = if (cur.state?.round?.id == state.round.id) cur.lastWin else null
                    // A bet the round settled (auto cash-out) pays once, when it first shows settled, even if an
                    // older poll answers after it. A manual cash-out added its payout in cashOut; on the first
                    // state the config's balance holds it.
                    val mine = state.mine
                    // For example, balance 1000 and settled auto bet b7 paying 250: the first poll
                    // showing it gives 1250 and stores b7, and later polls of b7 add 0.
                    val paid = if (mine != null && mine.settled && mine.manualAt == null && mine.betId != paidBet) {
                        paidBet = mine.betId
                        if (cur.state != null) mine.payout else 0
                    } else 0
                    cur.copy(state = state, recent = recent, error = null, lastWin = lastWin, balance = cur.balance + paid)
                }
            }
            .onFailure { e -> _ui.update { it.copy(error = e.message) } }
    }

    fun setStake(value: Int) {
        val cfg = _ui.value.config ?: return
        _ui.update { it.copy(stake = cfg.grid.snapStake(value, cfg.limits)) }
    }

    fun nudgeStake(delta: Int) {
        val cfg = _ui.value.config ?: return
        // delta counts grid steps, so delta -2 with stakeStep 10 lowers the stake by 20 before
        // snapping to the grid and limits.
        setStake(_ui.value.stake + delta * cfg.grid.stakeStep)
    }

    /**
     * Turning it off stores null; turning it on restores lastAuto.
     */
    fun toggleAuto() =
        _ui.update { it.copy(auto = if (it.auto == null) it.lastAuto else null) }

    fun toggleLeaders() {
        val open = _ui.value.leadersOpen
        _ui.update { it.copy(leadersOpen = !open) }
        // Leaders load only when the panel opens and none are loaded yet.
        if (!open && _ui.value.leaders.isEmpty()) loadLeaders()
    }

    fun loadLeaders() {
        // The loadingLeaders flag blocks overlapping requests and is cleared on success and
        // failure alike.
        if (_ui.value.loadingLeaders) return
        _ui.update { it.copy(loadingLeaders = true) }
        viewModelScope.launch {
            repo.crashLeaderboard()
                .onSuccess { rows -> _ui.update { it.copy(leaders = rows, loadingLeaders = false) } }
                .onFailure { _ui.update { it.copy(loadingLeaders = false) } }
        }
    }

    fun setAuto(value: Double?) {
        val cfg = _ui.value.config ?: return
        val snapped = value?.let { cfg.grid.snapMultiplier(it) }
        // Null turns autocash off but keeps lastAuto, so toggleAuto can bring the old value back.
        _ui.update { it.copy(auto = snapped, lastAuto = snapped ?: it.lastAuto) }
    }

    fun nudgeAuto(steps: Int) {
        val cfg = _ui.value.config ?: return
        // When autocash is off, start from the remembered value.
        setAuto((_ui.value.auto ?: _ui.value.lastAuto) + steps * cfg.grid.multiplierStep)
    }

    fun placeBet() {
        // Stake and auto come from this snapshot, so edits after the tap don't change the bet
        // sent.
        val s = _ui.value
        if (!s.canBet) return
        _ui.update { it.copy(betting = true, error = null) }
        viewModelScope.launch {
            repo.crashBet(s.stake, s.auto)
                .onSuccess { balance ->
                    _ui.update { it.copy(balance = balance, betting = false) }
                    // Refreshing at once shows the new bet without waiting up to a second for the
                    // poller.
                    refresh()
                }
                .onFailure { e -> _ui.update { it.copy(error = e.message, betting = false) } }
        }
    }

    fun cashOut() {
        if (!_ui.value.canCashOut) return
        _ui.update { it.copy(cashingOut = true, error = null) }
        viewModelScope.launch {
            repo.crashCashOut()
                .onSuccess { (mult, payout) ->
                    // The cash-out result carries no balance; add the payout before refresh.
                    _ui.update {
                        it.copy(
                            cashingOut = false,
                            balance = it.balance + payout,
                            lastWin = mult to payout,
                        )
                    }
                    refresh()
                }
                .onFailure { e -> _ui.update { it.copy(error = e.message, cashingOut = false) } }
        }
    }

    fun dismissError() = _ui.update { it.copy(error = null) }

    override fun onCleared() {
        poller?.cancel(); ticker?.cancel()
        super.onCleared()
    }
}
