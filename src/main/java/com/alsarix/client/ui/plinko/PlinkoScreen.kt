/*
 * Renders the Plinko screen from a single UI state collected from PlinkoViewModel. One of four
 * bodies is shown: a spinner while the config loads, an error card with retry and back when there
 * is no config, a closed notice when the config is disabled, or the full game. The game shows the
 * balance, the board, the last result, recent balls, risk and row chips, a bet stepper and the
 * drop button. Each control only forwards its intent to the view model, and every value on screen
 * is read back from its state.
 */
package com.alsarix.client.ui.plinko

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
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
import com.alsarix.client.data.model.PlinkoRisk
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.games.GameTopBar
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/** Risk chips with their labels. */
private val Risks = listOf(
    PlinkoRisk.LOW to R.string.plinko_risk_low,
    PlinkoRisk.MEDIUM to R.string.plinko_risk_medium,
    PlinkoRisk.HIGH to R.string.plinko_risk_high,
)

/**
 * Plinko: the board with its bucket multipliers, the last result and recent balls, risk, rows and
 * bet pickers, and the drop button.
 */
@Composable
fun PlinkoScreen(
    onBack: () -> Unit,
    vm: PlinkoViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // Collected as a delegated value, so any state change recomposes the screen. Config is copied
    // into a local val so that the null checks in the when below can smart-cast it.
    val ui by vm.ui.collectAsStateWithLifecycle()
    val config = ui.config

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        GameTopBar(stringResource(R.string.plinko_title), onBack)
        when {
            // The spinner shows only while there is no config yet. A reload that runs with a
            // config already present keeps the game visible.
            config == null && ui.loading -> Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // The config never came: say why, and offer a retry or the way back.
            config == null -> AppCard {
                // With no error text, the card still shows the retry and back buttons below an
                // empty message.
                Text(ui.error.orEmpty(), color = danger)
                Row {
                    Button(onClick = vm::refresh, content = PlinkoScreenLabels.retryLabel)
                    Spacer(Modifier.width(8.dp))
                    TextButton(onClick = onBack, content = PlinkoScreenLabels.backLabel)
                }
            }
            // From here on config is non-null. A disabled config shows only the closed notice,
            // with no balance or controls.
            !config.enabled -> AppCard { Text(stringResource(R.string.plinko_closed)) }
            else -> {
                Text(
                    stringResource(R.string.plinko_your_points, Formatters.count(ui.balance)),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                // Fills the width at a width-to-height ratio of 0.9, so a board 360 dp wide is 400
                // dp tall. The flight and lit bucket from state drive what it draws during a drop.
                PlinkoBoard(
                    ui.rows, ui.table, ui.flight, ui.litBucket,
                    Modifier.fillMaxWidth().aspectRatio(0.9f).clip(RoundedCornerShape(18.dp)),
                )
                // Shows the multiplier and payout in the multiplier's bucket colour. The line
                // disappears while there is no last drop.
                ui.lastDrop?.let { drop ->
                    Text(
                        "×${chipLabel(drop.multiplier)} · " + stringResource(R.string.plinko_points, Formatters.count(drop.payout)),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Bold,
                        color = bucketColour(drop.multiplier),
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each recent ball is tinted by its multiplier, at 35% alpha for a win and 14%
                    // otherwise.
                    ui.recent.forEach { ball ->
                        Text(
                            chipLabel(ball.multiplier),
                            modifier = Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .background(bucketColour(ball.multiplier).copy(alpha = if (ball.won) 0.35f else 0.14f))
                                .padding(horizontal = 8.dp, vertical = 3.dp),
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                Text(stringResource(R.string.plinko_risk), style = MaterialTheme.typography.labelLarge)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Risks.forEach { (risk, label) ->
                        FilterChip(selected = ui.risk == risk, onClick = { vm.setRisk(risk) }, label = { Text(stringResource(label)) })
                    }
                }
                Text(stringResource(R.string.plinko_rows), style = MaterialTheme.typography.labelLarge)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The row choices come from the config, while the risk choices come from the
                    // fixed Risks list.
                    config.rows.forEach { rows ->
                        FilterChip(selected = ui.rows == rows, onClick = { vm.setRows(rows) }, label = { Text(Formatters.count(rows)) })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The stepper passes only -1 or +1; how far one step moves the bet is left to
                    // nudgeBet.
                    OutlinedButton(onClick = { vm.nudgeBet(-1) }) { Text("−") }
                    Text(
                        stringResource(R.string.plinko_points, Formatters.count(ui.bet)),
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Bold,
                    )
                    OutlinedButton(onClick = { vm.nudgeBet(1) }) { Text("+") }
                }
                // canDrop decides whether the button is enabled. The label reads "falling" while a
                // drop request is pending or a ball is still in flight.
                Button(onClick = vm::drop, enabled = ui.canDrop, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(if (ui.dropping || ui.flight != null) R.string.plinko_falling else R.string.plinko_drop))
                }
                // With a balance of 40 and a bet of 50 the warning shows; with 50 and 50 it does
                // not.
                if (ui.balance < ui.bet) Text(stringResource(R.string.plinko_not_enough), color = danger)
                ui.error?.let {
                    // A tap on the error runs the handler from DismissErrorRef. It is remembered
                    // per view model, so the same instance is reused across recompositions.
                    Text(
                        it,
                        color = danger,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.clickable(onClick = remember(vm) { DismissErrorRef(vm) }),
                    )
                }
            }
        }
        // Leaves space at the end of the scroll, so the last element is not flush with the bottom.
        Spacer(Modifier.height(16.dp))
    }
}
