package com.alsarix.client.ui.word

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.WordLevel
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.games.GameTopBar
import com.alsarix.client.ui.games.Option
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/** Each level with its name and description. */
private val Levels = listOf(
    Triple(WordLevel.EASY, R.string.word_level_easy, R.string.word_level_easy_desc),
    Triple(WordLevel.MEDIUM, R.string.word_level_medium, R.string.word_level_medium_desc),
    Triple(WordLevel.HARD, R.string.word_level_hard, R.string.word_level_hard_desc),
)

private val Rules = listOf(R.string.word_rule_1, R.string.word_rule_2, R.string.word_rule_3, R.string.word_rule_4, R.string.word_rule_5)

/**
 * The word game: rules, the level pick (a round or a duel), the live board with its letter
 * keyboard and whole-word guess, the wait for a duel opponent, and the round's result.
 */
@Composable
fun WordScreen(
    onBack: () -> Unit,
    vm: WordViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    val ui by vm.state.collectAsStateWithLifecycle()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        GameTopBar(stringResource(R.string.word_title), onBack)
        when (ui.stage) {
            WordStage.LOADING -> Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            WordStage.RULES -> AppCard {
                Text(stringResource(R.string.word_rules_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Rules.forEach { Text("• " + stringResource(it), style = MaterialTheme.typography.bodyMedium) }
                Text(stringResource(R.string.word_xp_note), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(8.dp))
                Button(onClick = vm::acceptRules, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.word_rules_accept)) }
            }
            WordStage.PICK -> Pick(ui, vm)
            WordStage.WAITING -> AppCard {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Spacer(Modifier.height(8.dp))
                    Text(stringResource(R.string.word_waiting), fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.word_waiting_note), style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                }
            }
            WordStage.PLAY -> Play(ui, vm)
            WordStage.RESULT -> Result(ui, vm)
        }
        ui.error?.let {
            Text(it, color = danger, style = MaterialTheme.typography.bodySmall, modifier = Modifier.clickable(onClick = remember(vm) { ClearErrorRef(vm) }))
        }
        Spacer(Modifier.height(16.dp))
    }

    if (ui.guessOpen) {
        AlertDialog(
            onDismissRequest = remember(vm) { GuessCloseRef(vm) },
            confirmButton = {
                TextButton(onClick = remember(vm) { GuessSubmitRef(vm) }, enabled = ui.guessText.isNotBlank() && !ui.busy) {
                    Text(stringResource(R.string.word_guess_submit))
                }
            },
            title = { Text(stringResource(R.string.word_guess_title)) },
            text = {
                Column {
                    OutlinedTextField(value = ui.guessText, onValueChange = remember(vm) { GuessTextRef(vm) }, singleLine = true)
                    Text(
                        stringResource(if (ui.guessRejected) R.string.word_guess_wrong else R.string.word_guess_cost),
                        color = if (ui.guessRejected) danger else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            },
        )
    }
}

@Composable
private fun Pick(ui: WordUiState, vm: WordViewModel) {
    Text(stringResource(R.string.word_pick_level), style = MaterialTheme.typography.titleMedium)
    Levels.forEach { (level, name, desc) ->
        Option(stringResource(name), stringResource(desc), ui.level == level, { vm.chooseLevel(level) }, Modifier.fillMaxWidth())
    }
    val cfg = ui.config
    if (cfg != null && cfg.dailyWords > 0) {
        Text(
            stringResource(R.string.word_quota, Formatters.count(cfg.remainingToday), Formatters.count(cfg.dailyWords)),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    val canStart = !ui.busy && cfg?.quotaLeft != false
    Button(onClick = vm::start, enabled = canStart, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.word_start)) }
    OutlinedButton(onClick = vm::queueDuel, enabled = canStart, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.word_duel)) }
}

@Composable
private fun Play(ui: WordUiState, vm: WordViewModel) {
    val round = ui.round ?: return
    val board = ui.board ?: return
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            stringResource(R.string.word_of, Formatters.count(round.wordIndex), Formatters.count(round.roundWords)),
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Bold,
        )
        Text(Formatters.duration(ui.secondsLeft * 1000L), color = if (ui.secondsLeft <= 10) danger else MaterialTheme.colorScheme.onSurfaceVariant)
    }
    Text(
        stringResource(R.string.word_solved_of, Formatters.count(round.solved), Formatters.count(round.roundWords)),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    MistakePips(board.budget, board.mistakes)
    if (board.rows.size > 1) {
        Text(stringResource(R.string.word_two_words), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    WordBoardView(board, Modifier.fillMaxWidth())
    if (board.over) {
        board.answer?.let { Text(it, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, fontWeight = FontWeight.Bold) }
        val last = round.wordIndex >= round.roundWords
        Button(onClick = vm::next, enabled = !ui.busy, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(if (last) R.string.word_finish else R.string.word_next))
        }
    } else {
        WordKeyboard(board.found, board.missed, ui.canPlay, vm::pick)
        OutlinedButton(onClick = vm::openGuess, enabled = ui.canPlay, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.word_guess_whole))
        }
    }
    // A duel is played to its end; a plain round can be left at any time.
    if (round.duelId == null) {
        TextButton(onClick = vm::abandon, enabled = !ui.busy) { Text(stringResource(R.string.word_finish), color = danger) }
    }
}

@Composable
private fun Result(ui: WordUiState, vm: WordViewModel) {
    val round = ui.round
    val duel = ui.duel
    AppCard {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.word_round_over), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            if (round != null) {
                Text(stringResource(R.string.word_solved_of, Formatters.count(round.solved), Formatters.count(round.roundWords)))
                Text(stringResource(R.string.word_xp_earned), style = MaterialTheme.typography.labelSmall)
                Text(
                    stringResource(R.string.word_xp_value, Formatters.count(round.xpAwarded ?: round.xpSoFar)),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                )
            }
            if (duel != null && duel.finished) {
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(
                        when (duel.won) {
                            true -> R.string.word_duel_won
                            false -> R.string.word_duel_lost
                            null -> R.string.word_duel_draw
                        },
                    ),
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    stringResource(
                        R.string.word_duel_score,
                        Formatters.count(duel.round?.solved ?: round?.solved ?: 0),
                        Formatters.count(duel.opponent?.solved ?: 0),
                    ),
                )
            }
            Spacer(Modifier.height(10.dp))
            Button(onClick = vm::backToLobby, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.word_again)) }
        }
    }
}
