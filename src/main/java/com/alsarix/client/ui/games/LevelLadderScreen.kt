/*
 * Renders the level screen: a card with the player's level, XP progress and remaining games, then
 * one row per rung of a fixed ladder of level-gated frames, then a notice. LevelLadderScreen
 * collects the ProgressionViewModel's ui state and reads its profile, and each field falls back to
 * a default while the profile is null. It passes the current level, defaulting to 1, to LadderRow.
 * LadderRow compares that level with its rung and with the whole Ladder list to choose one of
 * three states: unlocked, next target or locked. Ladder feeds both the list items and that per-row
 * lookup.
 */
package com.alsarix.client.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.CosmeticFrame
import com.alsarix.client.ui.components.FrameStyle
import com.alsarix.client.util.Formatters

/**
 * Ten rungs, one every ten levels from 10 to 100, each with a frame style, a name resource and the
 * two colors handed to CosmeticFrame. The levels are also the LazyColumn keys, so they must be
 * unique, and they must stay in ascending order because LadderRow treats the first rung above the
 * current level as the next target.
 */
private val Ladder: List<LadderRung> = listOf(
    LadderRung(10, FrameStyle.LVL_SPARK, R.string.frame_lvl_spark, Color(0xFF22D3EE), Color(0xFF67E8F9)),
    LadderRung(20, FrameStyle.LVL_COMET, R.string.frame_lvl_comet, Color(0xFF8B5CF6), Color(0xFFC4B5FD)),
    LadderRung(30, FrameStyle.LVL_TWIN, R.string.frame_lvl_twin, Color(0xFFF472B6), Color(0xFF38BDF8)),
    LadderRung(40, FrameStyle.LVL_EMBER, R.string.frame_lvl_ember, Color(0xFFF97316), Color(0xFFFDBA74)),
    LadderRung(50, FrameStyle.LVL_CROWN, R.string.frame_lvl_crown, Color(0xFFFBBF24), Color(0xFFFDE68A)),
    LadderRung(60, FrameStyle.LVL_ORBIT, R.string.frame_lvl_orbit, Color(0xFF6366F1), Color(0xFFA5F3FC)),
    LadderRung(70, FrameStyle.LVL_PLASMA, R.string.frame_lvl_plasma, Color(0xFFC026D3), Color(0xFFF0ABFC)),
    LadderRung(80, FrameStyle.LVL_NEBULA, R.string.frame_lvl_nebula, Color(0xFF3B82F6), Color(0xFFEC4899)),
    LadderRung(90, FrameStyle.LVL_SUPERNOVA, R.string.frame_lvl_supernova, Color(0xFF0EA5E9), Color(0xFF7DD3FC)),
    LadderRung(100, FrameStyle.LVL_LEGEND, R.string.frame_lvl_legend, Color(0xFFEC4899), Color(0xFFFDE68A)),
)

/**
 * Écran de niveau : carte de progression du joueur, puis la frise des
 * frames débloquées palier par palier.
 */
@Composable
fun LevelLadderScreen(model: ProgressionViewModel = viewModel(factory = AppViewModelProvider.Factory)) {
    // Collection is tied to the lifecycle, so the screen gets updates only while it is at least
    // started.
    val state by model.ui.collectAsStateWithLifecycle()
    // The profile can be null until data arrives, so each read below supplies its own default.
    val profile = state.profile

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The level card sits inside the list as its first item, so it scrolls away with the
        // ladder rather than staying pinned.
        item {
            Spacer(Modifier.height(10.dp))
            // ── Carte de niveau : niveau courant + progression ──
            AppCard(Modifier.fillMaxWidth()) {
                Column(
                    Modifier.padding(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A null profile shows level 1, and the line below shows a maximum of 100.
                    Text(
                        stringResource(R.string.level_label, Formatters.count(profile?.level ?: 1)),
                        fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium,
                    )
                    Text(
                        stringResource(R.string.level_of_max, Formatters.count(profile?.maxLevel ?: 100)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(12.dp))
                    // With no profile the bar is empty, because progress defaults to 0.
                    LinearProgressIndicator(
                        progress = { profile?.progress ?: 0f },
                        modifier = Modifier.fillMaxWidth().height(8.dp).clip(CircleShape),
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        stringResource(
                            R.string.level_xp_progress,
                            Formatters.count(profile?.xpInLevel ?: 0),
                            Formatters.count(profile?.xpForLevel ?: 0),
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // This hint is hidden when the profile is null, because 0 > 0 is false, and
                    // when no games remain, so the `!!` inside is reached only with a non-null
                    // profile. For example, at level 7 with gamesToNextLevel 3, it reports 3 games
                    // to reach level 8.
                    if ((profile?.gamesToNextLevel ?: 0) > 0) {
                        Spacer(Modifier.height(10.dp))
                        Text(
                            stringResource(
                                R.string.level_games_to_next,
                                Formatters.count(profile!!.gamesToNextLevel),
                                Formatters.count(profile.level + 1),
                            ),
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
        }
        // Keying by level ties each row's identity to its rung, and Compose throws if two rungs
        // share a level.
        items(Ladder, key = { it.level }) { rung ->
            LadderRow(rung, currentLevel = profile?.level ?: 1)
        }
        // The closing item pads the list end and shows the anonymity notice below the last rung.
        item {
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.leaderboard_anonymity_notice),
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    }
}

/** Une ligne de la frise : silhouette du frame + nom + état (niveau). */
@Composable
private fun LadderRow(rung: LadderRung, currentLevel: Int) {
    // A rung counts as unlocked from its own level upward: at level 30, rungs 10, 20 and 30 are
    // unlocked.
    val unlocked = currentLevel >= rung.level
    // Only the lowest rung above the current level is marked next. At level 34 that is rung 40,
    // while 50 to 100 stay locked. At level 100 or more, firstOrNull finds nothing, so no row is
    // next. Every row repeats this scan of Ladder.
    val isNext = !unlocked && Ladder.firstOrNull { it.level > currentLevel }?.level == rung.level
    val scheme = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(
                when {
                    // Background and border (below) follow the same three-way choice: a primary
                    // tint for unlocked rungs, amber for the next target, and a faint surface for
                    // the rest.
                    unlocked -> scheme.primary.copy(alpha = 0.12f)
                    isNext -> Color(0xFFF59E0B).copy(alpha = 0.09f)
                    else -> scheme.surface.copy(alpha = 0.4f)
                },
            )
            .border(
                1.dp,
                when {
                    unlocked -> scheme.primary.copy(alpha = 0.35f)
                    isNext -> Color(0xFFF59E0B).copy(alpha = 0.45f)
                    else -> scheme.outline.copy(alpha = 0.14f)
                },
                RoundedCornerShape(16.dp),
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Miniature du frame : en couleurs pour le prochain à atteindre ou
        // déjà possédé, en silhouette estompée pour les paliers lointains.
        Box(Modifier.size(52.dp), contentAlignment = Alignment.Center) {
            // Only locked rungs beyond the next one lose their frame style, drawing FLAT with
            // colors at 30% alpha; the empty trailing lambda puts no content inside the frame.
            CosmeticFrame(
                style = if (unlocked || isNext) rung.style else FrameStyle.FLAT,
                colorA = if (unlocked || isNext) rung.from else rung.from.copy(alpha = 0.3f),
                colorB = if (unlocked || isNext) rung.to else rung.to.copy(alpha = 0.3f),
                frameSize = 44.dp,
            ) {}
        }
        Spacer(Modifier.width(10.dp))
        // The weighted column takes all leftover width, which pushes the status text to the row's
        // end.
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(R.string.frame_named, stringResource(rung.nameRes)),
                color = if (unlocked || isNext) scheme.onSurface else scheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                stringResource(R.string.level_label, Formatters.count(rung.level)),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The next rung shows how many levels remain, for example 40 − 34 = 6. That count is
        // always at least 1, because isNext requires the rung to be above the current level.
        Text(
            when {
                unlocked -> stringResource(R.string.frame_unlocked)
                isNext -> stringResource(
                    R.string.frame_levels_left,
                    Formatters.count(rung.level - currentLevel),
                )
                else -> "🔒"
            },
            color = when {
                unlocked -> scheme.primary
                // An amber text color matches the amber tint of the next rung's background and
                // border.
                isNext -> Color(0xFFFCD34D)
                else -> scheme.onSurfaceVariant.copy(alpha = 0.5f)
            },
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
