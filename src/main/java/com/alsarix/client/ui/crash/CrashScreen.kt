/*
 * Builds the Crash game screen as one lazy column driven by CrashViewModel. Two flows are read. ui
 * carries the config, round state, phase, balance, the user's bet, seats and leaders. frame is a
 * separate tick held as a State, so per-frame parts can redraw without the ui state changing.
 * Until the config and its curve arrive the column shows a spinner or the load error; a disabled
 * config shows a closed notice. Otherwise it shows the canvas, a status line, recent crash points,
 * BetCard, a collapsible leaders list and this round's seats.
 */
package com.alsarix.client.ui.crash

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.CrashPhase
import com.alsarix.client.data.model.CrashSeat
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.MemberAvatar
import com.alsarix.client.ui.games.GameTopBar
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/**
 * Formats a multiplier with one decimal place through Formatters.decimal and appends a ×.
 */
private fun times(m: Double) = Formatters.decimal(m, 1) + "×"

/**
 * Crash: the flight canvas, the recent crash points, the stake and auto cash-out controls with the
 * bet / cash-out button, the leaders and this round's table.
 */
@Composable
fun CrashScreen(
    onBack: () -> Unit,
    vm: CrashViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    val ui by vm.ui.collectAsStateWithLifecycle()
    // Not delegated: the State holder goes to the canvas, and only the spots that read frame.value
    // depend on each tick.
    val frame = vm.frame.collectAsStateWithLifecycle()
    val config = ui.config
    // config and curve are copied into locals so the null check in the first branch smart-casts
    // them for the later branches.
    val curve = config?.curve

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            GameTopBar(stringResource(R.string.crash_title), onBack) {
                // The online count appears only once round state has arrived.
                ui.state?.let {
                    Text(
                        stringResource(R.string.crash_online, Formatters.count(it.online)),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        when {
            // Nothing of the game renders without a curve: a spinner shows while loading, or the
            // error text if loading failed.
            config == null || curve == null -> item {
                Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                    if (ui.error == null) CircularProgressIndicator() else Text(ui.error.orEmpty(), color = danger)
                }
            }
            !config.enabled -> item {
                AppCard { Text(stringResource(R.string.crash_closed)) }
            }
            else -> {
                item {
                    Box(Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(18.dp))) {
                        // The canvas gets the round state, the curve, the phase, a flag for
                        // whether the user has already exited, and the frame State.
                        CrashCanvas(ui.state, curve, ui.phase, ui.exitAt() != null, frame)
                    }
                }
                item {
                    // Read per frame, so the countdown and the live multiplier keep moving.
                    @Suppress("UNUSED_VARIABLE") val tick = frame.value
                    // With no round state the line reads waiting. During betting it shows the
                    // countdown to one decimal. After a crash it shows the state's liveMultiplier
                    // for the curve. In flight it depends on whether the user has a bet.
                    val state = ui.state
                    Text(
                        when {
                            state == null -> stringResource(R.string.crash_waiting)
                            ui.phase == CrashPhase.BETTING -> stringResource(
                                R.string.crash_next,
                                stringResource(R.string.crash_seconds, Formatters.decimal(state.countdownSeconds(), 1)),
                            )
                            ui.phase == CrashPhase.CRASHED ->
                                stringResource(R.string.crash_blew_at, Formatters.decimal(state.liveMultiplier(curve), 1))
                            ui.mine == null -> stringResource(R.string.crash_watching)
                            else -> stringResource(R.string.crash_in_flight)
                        },
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }
                item {
                    // Recent crash points run as a horizontal strip; the content type and the item
                    // content are both built from the same recent list.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(
                            ui.recent.size,
                            contentType = RecentStripContentType(RecentStripContentTypeDefault, ui.recent),
                            itemContent = recentStripItemContent(ui.recent),
                        )
                    }
                }
                // Passing frame.value makes BetCard recompose on each tick, so the cash-out
                // label's live multiplier keeps moving even though the parameter is unused inside.
                item { BetCard(ui, vm, frame.value) }
                // The leaders section opens and closes through toggleLeaders and shows a spinner
                // while loadingLeaders is set.
                item {
                    TextButton(onClick = vm::toggleLeaders) { Text(stringResource(R.string.crash_leaders)) }
                    if (ui.leadersOpen) {
                        when {
                            ui.loadingLeaders -> CircularProgressIndicator()
                            // The order of checks matters here: loading, then empty, then the
                            // ranked rows. A leader with no name falls back to the generic player
                            // name.
                            ui.leaders.isEmpty() -> Text(
                                stringResource(R.string.crash_leaders_empty),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            else -> ui.leaders.forEach { l ->
                                Text(
                                    "${l.rank}. ${l.name ?: stringResource(R.string.crash_player)}  " +
                                        stringResource(R.string.crash_took, l.profit),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
                item {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(
                            stringResource(R.string.crash_players, Formatters.count(ui.seats.size)),
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // The table total sums every seat's stake; stakes of 100, 250 and 50 give
                        // 400.
                        Text(
                            stringResource(R.string.crash_on_table, Formatters.count(ui.seats.sumOf { it.stake })),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // Seats are keyed by userId, so each user may hold only one seat in this list; a
                // repeated userId would make the lazy column throw.
                items(
                    ui.seats.size,
                    key = SeatTableKey({ (it as CrashSeat).userId }, ui.seats),
                    contentType = SeatTableContentType(SeatTableContentTypeDefault, ui.seats),
                    itemContent = seatTableItemContent(ui.seats),
                )
            }
        }
        // The trailing spacer is added in every branch, so the last row never sits against the
        // bottom edge.
        item { Spacer(Modifier.height(16.dp)) }
    }
}

/** Balance, stake and auto cash-out steppers, and the one action the round allows now. */
@Composable
private fun BetCard(ui: CrashUiState, vm: CrashViewModel, @Suppress("UNUSED_PARAMETER") frame: Long) {
    // With no curve the card draws nothing, which matches the screen's own loading branch.
    val curve = ui.config?.curve ?: return
    AppCard {
        Text(
            stringResource(R.string.crash_your_points, Formatters.count(ui.balance)),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        // The stake stepper nudges by -1 or +1 step through the view model, which owns the real
        // step size and any limits.
        Stepper(stringResource(R.string.crash_stake), Formatters.count(ui.stake), { vm.nudgeStake(-1) }, { vm.nudgeStake(1) })
        // The win ceiling line shows only when the ceiling is positive.
        if (ui.winCeiling > 0) {
            Text(
                stringResource(R.string.crash_ceiling, Formatters.count(ui.winCeiling)),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Auto cash-out shows as a multiplier, or as the off label when auto is null. Tapping the
        // value calls toggleAuto, and the buttons nudge it down or up.
        Stepper(
            stringResource(R.string.crash_auto),
            ui.auto?.let(::times) ?: stringResource(R.string.crash_auto_off),
            { vm.nudgeAuto(-1) },
            { vm.nudgeAuto(1) },
            onValue = vm::toggleAuto,
        )
        Spacer(Modifier.height(8.dp))
        val mine = ui.mine
        val exit = ui.exitAt()
        // The first matching branch wins: an open cash-out first, then the outcome of an existing
        // bet, and only with no bet the place-bet button.
        when {
            ui.canCashOut -> Button(onClick = vm::cashOut, modifier = Modifier.fillMaxWidth()) {
                // Shows the live multiplier, or 1.0× when there is no round state yet.
                Text(stringResource(R.string.crash_pull_at, times(ui.state?.liveMultiplier(curve) ?: 1.0)))
            }
            mine != null -> Text(
                when {
                    // A recorded exit takes precedence over the phase, so a cashed-out bet still
                    // reads as cashed after the crash.
                    exit != null -> stringResource(R.string.crash_cashed) + " · " + times(exit)
                    ui.phase == CrashPhase.CRASHED -> stringResource(R.string.crash_boom)
                    ui.phase == CrashPhase.BETTING -> stringResource(R.string.crash_already_bet)
                    else -> stringResource(R.string.crash_in_flight)
                },
                fontWeight = FontWeight.Bold,
            )
            else -> {
                // The button is enabled only when canBet is set. Its label names the auto target
                // when auto is set, so an auto of 2.0 passes 2.0 into the fire-auto string.
                Button(onClick = vm::placeBet, enabled = ui.canBet, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        ui.auto?.let { stringResource(R.string.crash_fire_auto, Formatters.decimal(it, 1)) }
                            ?: stringResource(R.string.crash_fire_manual),
                    )
                }
                // Shown under the button when the stake exceeds the balance, for example balance
                // 40 and stake 50.
                if (ui.balance < ui.stake) Text(stringResource(R.string.crash_not_enough), color = danger)
            }
        }
        // lastWin destructures as the multiplier first, then the payout.
        ui.lastWin?.let { (mult, payout) ->
            Text(
                stringResource(R.string.crash_took_at, Formatters.count(payout), Formatters.decimal(mult, 1)),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            )
        }
        ui.error?.let {
            // Tapping the error line clears it through dismissError.
            Text(it, color = danger, style = MaterialTheme.typography.bodySmall, modifier = Modifier.clickable(onClick = vm::dismissError))
        }
    }
}

/**
 * One labelled control row: minus, the value, plus. The value is tappable only when onValue is
 * given.
 */
@Composable
private fun Stepper(label: String, value: String, onMinus: () -> Unit, onPlus: () -> Unit, onValue: (() -> Unit)? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        OutlinedButton(onClick = onMinus) { Text("−") }
        // A fixed 72 dp width keeps the plus button from shifting as the value text changes
        // length.
        Text(
            value,
            modifier = Modifier.width(72.dp).then(if (onValue != null) Modifier.clickable(onClick = onValue) else Modifier),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        OutlinedButton(onClick = onPlus) { Text("+") }
    }
}

/** One bet at this round's table: who, the stake, and whether they got out and with what. */
@Composable
internal fun SeatRow(seat: CrashSeat) {
    // The avatar, the name with its stake beneath, and a trailing outcome label.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        MemberAvatar(seat.avatarKey, 30.dp)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            // A seat with no name falls back to the generic player string.
            Text(seat.name ?: stringResource(R.string.crash_player), style = MaterialTheme.typography.bodyMedium)
            Text(
                Formatters.count(seat.stake),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // escaped is checked before settled, so a seat that cashed out shows its payout even once
        // the round is settled. The !! requires cashedAt to be set whenever escaped is true. An
        // unsettled seat reads as in flight.
        Text(
            when {
                seat.escaped -> stringResource(R.string.crash_took_at, Formatters.count(seat.payout), Formatters.decimal(seat.cashedAt!!, 1))
                seat.settled -> stringResource(R.string.crash_boom)
                else -> stringResource(R.string.crash_in_flight)
            },
            color = if (seat.escaped) MaterialTheme.colorScheme.primary else if (seat.settled) danger else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
