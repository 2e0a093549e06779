/*
 * Draws the Ludo game and routes every tap to GameViewModel. GameScreen collects the view model's
 * ui state and picks one panel by phase: Lobby, Waiting, Results, or Playing. Playing shows the
 * seat chips, LudoBoard, the die row and the sticker row. LudoBoard paints the static board on a
 * Canvas from LudoGeometry, then lays Token boxes over it, positioned in cell units. The screen
 * keeps no game state of its own beyond the scroll position, so every change comes back through
 * vm.ui. Apart from the scroll state, whatever a panel shows is recomputed from ui and the match
 * each time it recomposes.
 */
package com.alsarix.client.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.GameMatch
import com.alsarix.client.data.model.GameMode
import com.alsarix.client.data.model.GamePiece
import com.alsarix.client.data.model.GameSeat
import com.alsarix.client.data.model.MatchStatus
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/** Token colours per seat. */
private val SeatColors = listOf(Color(0xFFEF4444), Color(0xFF22C55E), Color(0xFFEAB308), Color(0xFF3B82F6))

/** The quick reactions a seat can send. */
private val Stickers = listOf("👍", "😂", "😮", "😡", "🎉", "🙏")

/** XP the results hand out: the winner's and every other seat's. */
private const val WIN_XP = 50
private const val SECOND_XP = 15

/** The games' shared top bar: back, the title, and whatever the screen adds at the end. */
@Composable
internal fun GameTopBar(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.common_back))
        }
        // Weight 1 makes the title take whatever width the back button and the actions leave, so
        // the actions always sit at the trailing edge and a long title wraps rather than pushing
        // them off.
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        actions()
    }
}

/**
 * The Ludo screen (route "ludo"): the lobby (bots or online, two or four seats), the wait for
 * opponents, the board with the dice and the seats, and the results.
 */
@Composable
fun GameScreen(
    onBack: () -> Unit,
    vm: GameViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen stops following the game while it is in the background.
    val ui by vm.ui.collectAsStateWithLifecycle()
    val match = ui.match

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        GameTopBar(stringResource(R.string.game_ludo_title), onBack)
        // The branches are tested in order. The first one catches a null match whatever the phase,
        // for example phase WAITING with no match yet, which still shows the lobby. That lets the
        // later branches use match as non-null. Any phase not named here falls to the board.
        when {
            ui.phase == GamePhase.LOBBY || match == null -> Lobby(ui, vm)
            ui.phase == GamePhase.WAITING -> Waiting(match, vm)
            ui.phase == GamePhase.FINISHED -> Results(match, vm)
            else -> Playing(ui, match, vm)
        }
        // Tapping the error text is the only way to clear it from this screen; it stays until
        // vm.dismissError runs.
        ui.error?.let {
            Text(it, color = danger, style = MaterialTheme.typography.bodySmall, modifier = Modifier.clickable(onClick = vm::dismissError))
        }
        Spacer(Modifier.height(16.dp))
    }

    // The dialog needs both the flag and a match, because the bot note reads match.mode. Both the
    // button and an outside dismissal call vm.dismissPrizes.
    if (ui.showPrizes && match != null) {
        AlertDialog(
            onDismissRequest = vm::dismissPrizes,
            confirmButton = { TextButton(onClick = vm::dismissPrizes) { Text(stringResource(R.string.game_prizes_ok)) } },
            title = { Text(stringResource(R.string.game_prizes_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // These rows show the fixed WIN_XP and SECOND_XP constants, not what this
                    // match awarded; the results card shows each seat's xpAwarded instead.
                    PrizeRow(stringResource(R.string.game_prize_win), stringResource(R.string.game_prize_win_value, Formatters.count(WIN_XP)))
                    PrizeRow(stringResource(R.string.game_prize_second), stringResource(R.string.game_prize_second_value, Formatters.count(SECOND_XP)))
                    if (match.mode == GameMode.BOT) {
                        Text(stringResource(R.string.game_prizes_bot_note), style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
        )
    }
}

@Composable
private fun PrizeRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, modifier = Modifier.weight(1f))
        Text(value, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Option only draws a selectable card; the caller decides which card is selected and what a tap
 * does. The border is always 1 dp and only turns transparent when unselected, so a card keeps the
 * same size when its selection changes.
 */
@Composable
internal fun Option(title: String, sub: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) cs.primary.copy(alpha = 0.16f) else cs.surface.copy(alpha = 0.5f))
            .border(1.dp, if (selected) cs.primary else Color.Transparent, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        Text(title, fontWeight = FontWeight.Bold)
        Text(sub, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
    }
}

/**
 * Mode and seat count are chosen as two pairs of half-width cards, each choice passed straight to
 * the view model. Start uses whatever ui.mode and ui.seatCount hold when it is tapped.
 */
@Composable
private fun Lobby(ui: GameUiState, vm: GameViewModel) {
    Text(stringResource(R.string.game_mode_question), style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Option(
            stringResource(R.string.game_mode_bot), stringResource(R.string.game_mode_bot_sub),
            ui.mode == GameMode.BOT, { vm.setMode(GameMode.BOT) }, Modifier.weight(1f),
        )
        Option(
            stringResource(R.string.game_mode_online), stringResource(R.string.game_mode_online_sub),
            ui.mode == GameMode.ONLINE, { vm.setMode(GameMode.ONLINE) }, Modifier.weight(1f),
        )
    }
    Text(stringResource(R.string.game_seats_question), style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Option(
            stringResource(R.string.game_seats_two), stringResource(R.string.game_seats_two_sub),
            ui.seatCount == 2, { vm.setSeatCount(2) }, Modifier.weight(1f),
        )
        Option(
            stringResource(R.string.game_seats_four), stringResource(R.string.game_seats_four_sub),
            ui.seatCount == 4, { vm.setSeatCount(4) }, Modifier.weight(1f),
        )
    }
    // Start is disabled while ui.isBusy, so a second start cannot be sent until the view model
    // clears that flag.
    Button(onClick = vm::start, enabled = !ui.isBusy, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.game_start))
    }
}

@Composable
private fun Waiting(match: GameMatch, vm: GameViewModel) {
    AppCard {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
            Spacer(Modifier.height(10.dp))
            Text(stringResource(R.string.game_finding_opponent), fontWeight = FontWeight.Bold)
            // Shows how many seats have joined out of the match's seat count, for example 1 and 4
            // when one player waits in a four-seat match.
            Text(
                stringResource(R.string.game_seats_filled, Formatters.count(match.players.size), Formatters.count(match.seatCount)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(10.dp))
            // Leaving forfeits the wait; the lobby then has bots chosen, one tap from a new match.
            OutlinedButton(onClick = { vm.leave(); vm.setMode(GameMode.BOT) }) {
                Text(stringResource(R.string.game_play_bot_instead))
            }
            // A plain leave that keeps whatever mode the lobby had before.
            TextButton(onClick = vm::leave) { Text(stringResource(R.string.game_leave)) }
        }
    }
}

/** What a seat is called on screen: "You", "Bot", the player's name, or the empty-seat text. */
@Composable
private fun seatLabel(seat: GameSeat?): String = when {
    seat == null -> stringResource(R.string.game_seat_empty)
    // isMe is tested before isBot, so the player's own seat always reads as "You". A seat that is
    // neither and has no name falls back to the same text as an empty seat.
    seat.isMe -> stringResource(R.string.game_seat_you)
    seat.isBot -> stringResource(R.string.game_seat_bot)
    else -> seat.name ?: stringResource(R.string.game_seat_empty)
}

@Composable
private fun Playing(ui: GameUiState, match: GameMatch, vm: GameViewModel) {
    // Seats, the one whose dice is on the table marked.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Sorting by seat number keeps the chips in a fixed left-to-right order whatever order
        // players joined in. Only the last sticker in match.stickers for a seat is shown, so a
        // newer one replaces the older. The seat number modulo 4 keeps the colour index inside
        // SeatColors' four entries. The seat whose die is on the table gets a 0.35 tint instead of
        // 0.12.
        match.players.sortedBy { it.seat }.forEach { seat ->
            val sticker = match.stickers.lastOrNull { it.seat == seat.seat }?.emoji
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(SeatColors[seat.seat % 4].copy(alpha = if (ui.dieSeat == seat.seat) 0.35f else 0.12f))
                    .padding(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(seatLabel(seat), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                Text(
                    stringResource(R.string.game_pieces_home, Formatters.count(match.finished.getOrElse(seat.seat) { 0 })),
                    style = MaterialTheme.typography.labelSmall,
                )
                if (sticker != null) Text(sticker)
            }
        }
    }

    LudoBoard(ui, match, vm)

    // The dice: tap to throw when it is your turn; otherwise it shows the throw on the table.
    val hint = when {
        // The first true case wins. A throw still to make beats everything. A pass with no legal
        // move comes before choosing a piece. Only when there is nothing to do does the hint fall
        // back to whose turn it is, for example "your turn" while the own move is animating.
        ui.canRoll -> stringResource(R.string.game_tap_dice)
        ui.passing -> stringResource(R.string.game_no_moves)
        ui.movable.isNotEmpty() -> stringResource(R.string.game_pick_piece)
        match.myTurn -> stringResource(R.string.game_your_turn)
        else -> stringResource(R.string.game_their_turn)
    }
    // The whole row is the tap target for throwing, and it only reacts while ui.canRoll is true.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.6f))
            .clickable(enabled = ui.canRoll, onClick = vm::roll)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(ui.dieSeat?.let { SeatColors[it % 4] } ?: MaterialTheme.colorScheme.primary),
            contentAlignment = Alignment.Center,
        ) {
            Text(ui.dieValue?.toString() ?: "🎲", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.size(12.dp))
        Column(Modifier.weight(1f)) {
            Text(hint, fontWeight = FontWeight.Bold)
            // The countdown only shows while the match is ACTIVE.
            if (match.status == MatchStatus.ACTIVE) {
                Text(
                    stringResource(R.string.game_seconds_left, Formatters.count(ui.secondsLeft)),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The toggle button shows the first sticker as its face; the open tray lists all six,
        // including that one.
        TextButton(onClick = vm::toggleStickerTray) { Text(Stickers.first()) }
        if (ui.stickerTrayOpen) {
            Stickers.forEach { emoji -> Text(emoji, Modifier.clickable { vm.sendSticker(emoji) }.padding(4.dp)) }
        }
        Spacer(Modifier.weight(1f))
        TextButton(onClick = vm::leave) { Text(stringResource(R.string.game_leave), color = danger) }
    }
}

/**
 * The 15x15 board drawn from [LudoGeometry]: yards, the shared ring with its safe squares, the home
 * runs and the centre; the tokens sit on top, the movable ones tappable.
 */
@Composable
private fun LudoBoard(ui: GameUiState, match: GameMatch, vm: GameViewModel) {
    val surface = MaterialTheme.colorScheme.surface
    val outline = MaterialTheme.colorScheme.outline
    // aspectRatio(1f) keeps the board square, so one cell size serves both axes. The cell size is
    // read in Dp here for placing tokens and as pixels inside the Canvas; both are the width
    // divided by LudoGeometry.GRID. For example, a 300 dp wide board with a 15-cell grid has 20 dp
    // cells.
    BoxWithConstraints(Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(12.dp))) {
        val cell: Dp = maxWidth / LudoGeometry.GRID
        Canvas(Modifier.fillMaxSize()) {
            val c = size.width / LudoGeometry.GRID
            // Cells are (row, column) pairs: the column gives x and the row gives y. For example,
            // with 20 px cells, cell (2, 7) fills the square from x 140, y 40.
            fun square(cellAt: Pair<Int, Int>, color: Color) =
                drawRect(color, Offset(cellAt.second * c, cellAt.first * c), Size(c, c))
            drawRect(surface)
            // Later draws paint over earlier ones. Each seat draws its 6x6 yard, then its base
            // slots, then its home-run squares and its start square. The ring comes after, then
            // the centre outline.
            for (seat in 0 until 4) {
                val (r, col) = LudoGeometry.baseOrigin(seat)
                drawRect(SeatColors[seat].copy(alpha = 0.35f), Offset(col * c, r * c), Size(6 * c, 6 * c))
                LudoGeometry.baseSlots(seat).forEach { (sr, sc) ->
                    drawCircle(Color.White.copy(alpha = 0.5f), c * 0.45f, Offset(sc * c, sr * c))
                }
                LudoGeometry.homeRunCells(seat).forEach { square(it, SeatColors[seat].copy(alpha = 0.55f)) }
                square(LudoGeometry.startCell[seat], SeatColors[seat].copy(alpha = 0.8f))
            }
            // Start cells are skipped here so the seat-coloured start square painted earlier stays
            // visible. Safe squares get a lighter 0.55 white against 0.85, and every ring square,
            // start cells included, gets a 1 px outline.
            LudoGeometry.ringPath.forEach { at ->
                if (at !in LudoGeometry.startCell) square(at, if (at in LudoGeometry.safeCells) Color.White.copy(alpha = 0.55f) else Color.White.copy(alpha = 0.85f))
                drawRect(outline.copy(alpha = 0.4f), Offset(at.second * c, at.first * c), Size(c, c), style = Stroke(1f))
            }
            // Outlines the 3x3 centre block starting at row 6, column 6.
            drawRect(outline.copy(alpha = 0.3f), Offset(6 * c, 6 * c), Size(3 * c, 3 * c))
        }

        // The piece being animated is left out of the board pass and drawn once, last, at its
        // animated position; in a Box, later children sit on top.
        val moving = ui.moving
        ui.board.forEach { piece ->
            if (moving != null && moving.seat == piece.seat && moving.index == piece.index) return@forEach
            // A token is tappable only when it belongs to the own seat and its index is in
            // ui.movable. Its accessible label numbers pieces from 1, so index 0 reads as "You 1".
            val mine = piece.seat == match.mySeat
            Token(
                piece, LudoGeometry.pieceCentre(piece), cell,
                label = "${seatLabel(match.seatOf(piece.seat))} ${piece.index + 1}",
                movable = mine && piece.index in ui.movable,
                onClick = { vm.play(piece.index) },
            )
        }
        // Captured pieces are drawn faded at 0.4 at their from square, without a label and without
        // a tap.
        ui.dissolving.forEach { cap ->
            val piece = GamePiece(cap.seat, cap.piece, cap.from)
            Token(piece, LudoGeometry.pieceCentre(piece), cell, label = "", movable = false, onClick = {}, alpha = 0.4f)
        }
        if (moving != null) {
            // Token reads the piece only for its seat colour, so the position here comes from
            // moving.row and moving.col.
            Token(
                GamePiece(moving.seat, moving.index, 0), moving.row to moving.col, cell,
                label = "", movable = false, onClick = {},
            )
        }
    }
}

/**
 * Token centres a circle 80% of a cell wide on centre, which is given in cell units as (row,
 * column). For example, with 20 dp cells and centre (7.5, 7.5), d is 16 dp and the box starts at x
 * = 150 - 8 = 142 dp. clickable comes after clip, so the touch ripple stays round. A movable token
 * gets a 3 dp white ring instead of a 1 dp translucent black one.
 */
@Composable
private fun Token(
    piece: GamePiece,
    centre: Pair<Float, Float>,
    cell: Dp,
    label: String,
    movable: Boolean,
    onClick: () -> Unit,
    alpha: Float = 1f,
) {
    val d = cell * 0.8f
    Box(
        Modifier
            .offset(x = cell * centre.second - d / 2, y = cell * centre.first - d / 2)
            .size(d)
            .alpha(alpha)
            .clip(CircleShape)
            .background(SeatColors[piece.seat % 4])
            .border(if (movable) 3.dp else 1.dp, if (movable) Color.White else Color.Black.copy(alpha = 0.5f), CircleShape)
            .clickable(enabled = movable, onClick = onClick)
            .semantics { contentDescription = label },
    )
}

/**
 * me is the first player marked isMe, or null if none is. Only placement 1 shows the win headline;
 * any other placement, or no own seat, shows the match-over text. The own XP line only appears
 * when there is an own seat.
 */
@Composable
private fun Results(match: GameMatch, vm: GameViewModel) {
    val me = match.players.firstOrNull { it.isMe }
    AppCard {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                stringResource(if (me?.placement == 1) R.string.game_you_won else R.string.game_match_over),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            if (me != null) {
                Text(
                    stringResource(R.string.game_xp_earned, Formatters.count(me.xpAwarded)),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(8.dp))
            // Rows follow SeatPlacementComparator's order, and a seat without a placement is
            // numbered "-".
            match.players.sortedWith(SeatPlacementComparator<GameSeat>()).forEach { seat ->
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                    Text("${seat.placement ?: "-"}. ", fontWeight = FontWeight.Bold)
                    Text(seatLabel(seat), modifier = Modifier.weight(1f))
                    Text(stringResource(R.string.game_xp_earned, Formatters.count(seat.xpAwarded)))
                }
            }
            if (match.mode == GameMode.BOT) {
                Text(
                    stringResource(R.string.game_result_bot_note),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(10.dp))
            Button(onClick = vm::backToLobby, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.game_play_again)) }
        }
    }
}
