/*
 * Renders the profile's games section inside a collapsible ProfilePanelCard, fed by the ui flow of
 * ProgressionViewModel. A refresh is launched once per model instance when the panel enters
 * composition, and every emitted state then redraws the level card, the streak strip and one
 * record row for each GameKind entry. The panel keeps no state of its own: expanding and
 * collapsing go through onToggle, and the streak strip and link rows pass fixed route strings such
 * as "streak" or "ludo" to onNavigate. A private extension maps each GameKind to the string
 * resource used as its row label.
 */
package com.alsarix.client.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Abc
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Grain
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.GameKind
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.CosmeticFrame
import com.alsarix.client.ui.components.FrameStyle
import com.alsarix.client.ui.games.ProgressionViewModel
import com.alsarix.client.util.Formatters

/** Games summary panel — level/XP progression + daily streak + per-game records,
 *  driven live by [ProgressionViewModel]. */
@Composable
fun GamesPanel(
    expanded: Boolean,
    onToggle: () -> Unit,
    onNavigate: (String) -> Unit,
    model: ProgressionViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // Collection runs only while the lifecycle is at least STARTED, so state stops updating while
    // the screen is in the background.
    val state by model.ui.collectAsStateWithLifecycle()
    // The streak screen claims with a model of its own: this one loads again each time the profile shows.
    LaunchedEffect(model) { model.refresh() }
    // Profile stays null until loaded. Meanwhile the card subtitle is omitted, because
    // profile?.let yields null, and the body below falls back to level 1, an empty bar and the
    // soon label on every game row.
    val profile = state.profile
    ProfilePanelCard(
        icon = Icons.Filled.SportsEsports,
        title = stringResource(R.string.games_title),
        subtitle = profile?.let { stringResource(R.string.level_label, Formatters.count(it.level)) },
        expanded = expanded,
        onToggle = onToggle,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(11.dp)) {
            // Level card — current level + XP progress toward the next.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Integer division rounds the level down to a multiple of ten before choosing a
                // frame. For example, level 27 gives 27 / 10 = 2, then 2 * 10 = 20, so
                // forLevel(20) is used. A null result from forLevel falls back to FLAT, as does
                // level 1 when no profile is loaded (1 / 10 * 10 = 0).
                val style = FrameStyle.forLevel((profile?.level ?: 1) / 10 * 10) ?: FrameStyle.FLAT
                Box(Modifier.size(52.dp), contentAlignment = Alignment.Center) {
                    CosmeticFrame(style, colorA = MaterialTheme.colorScheme.primary, colorB = MaterialTheme.colorScheme.tertiary, frameSize = 44.dp) {
                        Icon(Icons.Filled.EmojiEvents, contentDescription = null)
                    }
                }
                Spacer(Modifier.width(12.dp))
                // Weight 1f gives this column whatever width is left after the 52dp frame box and
                // the 12dp spacer.
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.level_label, Formatters.count(profile?.level ?: 1)), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(5.dp))
                    // Progress is read through a lambda as a fraction; a missing profile shows an
                    // empty bar.
                    LinearProgressIndicator(
                        progress = { profile?.progress ?: 0f },
                        modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
                    )
                    Spacer(Modifier.height(4.dp))
                    // Show how many games remain until the next level; otherwise fall back
                    // to level-XP progress.
                    val next = profile?.gamesToNextLevel ?: 0
                    // The !! cannot throw, because next defaults to 0 when profile is null, so
                    // next > 0 already implies a profile. For example, level 4 with
                    // gamesToNextLevel 3 asks for the games_to_next string with 3 and 5. When next
                    // is 0, the XP pair is shown instead, as 0 of 0 while nothing is loaded.
                    Text(
                        if (next > 0) stringResource(R.string.level_games_to_next, Formatters.count(next), Formatters.count(profile!!.level + 1))
                        else stringResource(R.string.level_xp_progress, Formatters.count(profile?.xpInLevel ?: 0), Formatters.count(profile?.xpForLevel ?: 0)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            // Daily streak — tap to open the streak screen.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFFF59E0B).copy(alpha = 0.12f))
                    .border(1.dp, Color(0xFFF59E0B).copy(alpha = 0.3f), RoundedCornerShape(14.dp))
                    .clickable { onNavigate("streak") }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("🔥", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.width(9.dp))
                // The count shows 0 until streak data arrives.
                Text(
                    stringResource(R.string.streak_days, Formatters.count(state.streak?.streak ?: 0)),
                    modifier = Modifier.weight(1f),
                    color = Color(0xFFFCD34D),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Comparing with false instead of negating keeps the claim label hidden while
                // streak is still null; it appears only when streak data is loaded and says
                // nothing has been claimed today.
                if (state.streak?.claimedToday == false)
                    Text(stringResource(R.string.streak_claim), color = Color(0xFFFCD34D), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
            }

            // Per-game win/loss records.
            GameKind.entries.forEach { kind ->
                val stat = profile?.statFor(kind)
                // Stat is null either when no profile is loaded or when statFor has no record for
                // this kind; both cases dim the label and show the soon text instead of wins and
                // losses.
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(kind.labelRes),
                        modifier = Modifier.weight(1f),
                        color = if (stat == null) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    if (stat == null) {
                        Text(stringResource(R.string.games_soon), color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall)
                    } else {
                        Text(stringResource(R.string.game_record, Formatters.count(stat.wins), Formatters.count(stat.losses)), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }

            // Links to the level ladder and the games.
            PanelLinkRow(Icons.Filled.EmojiEvents, stringResource(R.string.level_title)) { onNavigate("level_ladder") }
            // The link rows do not depend on loaded state, so they are shown and tappable even
            // before the profile arrives.
            PanelLinkRow(Icons.Filled.Casino, stringResource(R.string.game_ludo_title)) { onNavigate("ludo") }
            PanelLinkRow(Icons.Filled.Grain, stringResource(R.string.plinko_title)) { onNavigate("plinko") }
            PanelLinkRow(Icons.Filled.LocalFireDepartment, stringResource(R.string.crash_title)) { onNavigate("crash") }
            PanelLinkRow(Icons.Filled.Abc, stringResource(R.string.word_title)) { onNavigate("word") }
        }
    }
}

/**
 * The when is exhaustive over GameKind with no else branch, so adding an enum constant fails to
 * compile until a label is mapped here. LUDO reuses the same title resource as the ludo link row
 * above.
 */
private val GameKind.labelRes: Int
    get() = when (this) {
        GameKind.LUDO -> R.string.game_ludo_title
        GameKind.BACKGAMMON -> R.string.game_dice
        GameKind.CHESS -> R.string.game_chess
    }
