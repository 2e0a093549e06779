/*
 * Renders the daily streak tab from the progression view model's UI state. A lazy list holds a
 * today entry, one row per reward on the streak road keyed by day, and a slot for the freeze note,
 * and a claim dialog is layered over the list. StreakScreen collects model.ui with lifecycle
 * awareness and passes the current streak snapshot down to the list items. TodayCard, RoadRow and
 * FreezeNote are stateless and driven only by their parameters. icon and label map a reward kind
 * to its emoji and localized text, and the two Flame colours give the shared warm palette.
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.StreakReward
import com.alsarix.client.data.model.StreakRewardKind
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.util.Formatters

/** Daily streak tab: today's reward + the full streak road. */
@Composable
fun StreakScreen(model: ProgressionViewModel = viewModel(factory = AppViewModelProvider.Factory)) {
    // The State object itself is kept so it can be handed to StreakTodayItem, while the delegated
    // read below makes this composable recompose on every new UI state.
    val ui = model.ui.collectAsStateWithLifecycle()
    val state by ui
    // The streak may be null: the road then falls back to an empty list through orEmpty, and the
    // freeze slot falls back to the spacer.
    val s = state.streak
    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            item {
                StreakTodayItem(model, ui, s)
            }
            // Keys must be unique within a lazy list, so each road entry needs a distinct day;
            // keying by day also keeps each row's identity stable when the road is refreshed.
            items(s?.road.orEmpty(), key = { it.day }) { r ->
                StreakRoadItemContent(r, s)
            }
            item {
                // The note is shown only when a freeze is held. The count passed is freezes as it
                // stands.
                if (s != null && s.freezes > 0) {
                    StreakFreezeItem(s)
                } else {
                    // An empty spacer keeps the last slot present with no visible content when no
                    // freeze is held.
                    Spacer(Modifier)
                }
            }
        }
        // The dialog sits inside the Box after the list, so it appears over the list while
        // justClaimed is non-null; dismissClaim serves as its only callback.
        state.justClaimed?.let { claim ->
            ClaimDialog(claim.reward, claim.streak, model::dismissClaim)
        }
    }
}

/**
 * Shows the streak count and today's claim button. The button is enabled only while today is
 * unclaimed and nothing is loading, so claimedToday false with loading true gives a disabled
 * button that still shows the claim label.
 */
@Composable
internal fun TodayCard(
    streak: Int,
    claimedToday: Boolean,
    doubleToday: Boolean,
    loading: Boolean,
    onClaim: () -> Unit,
) {
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(
                    Brush.linearGradient(listOf(Flame.copy(alpha = 0.22f), Color(0xFFEF4444).copy(alpha = 0.12f))),
                )
                .border(1.dp, Flame.copy(alpha = 0.42f), RoundedCornerShape(20.dp))
                .padding(15.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🔥", style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the text column take the width left after the emoji and the spacer.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.streak_days, Formatters.count(streak)),
                    color = FlameLight,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                // The secondary line appears only when doubleToday is set; otherwise the column
                // holds just the day count.
                if (doubleToday) {
                    Text(
                        stringResource(R.string.streak_double_today),
                        color = FlameLight.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // The label depends on claimedToday alone, so loading disables the button without changing
        // its text.
        Button(
            onClick = onClaim,
            enabled = !claimedToday && !loading,
            modifier = Modifier.fillMaxWidth().height(46.dp),
        ) {
            Text(
                stringResource(
                    if (claimedToday) R.string.streak_claimed_today else R.string.streak_claim,
                ),
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Draws one road day as done, today or locked, judged from the day in the streak's cycle and whether
 * today is claimed.
 */
@Composable
internal fun RoadRow(r: StreakReward, currentDay: Int, claimedToday: Boolean) {
    // A day is done once the cycle has passed it; the current day counts once claimed.
    val done = r.day < currentDay || (r.day == currentDay && claimedToday)
    // Today is highlighted only while unclaimed. On day 3 with no claim yet, days 1 and 2 are
    // done and day 3 is today; once claimed, days 1 to 3 are done and day 4 shows locked.
    val isToday = r.day == currentDay && !claimedToday
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(15.dp))
                .background(
                    when {
                        // isToday and done are never both true, because one needs today unclaimed
                        // and the other needs it claimed, so the order of these branches does not
                        // change the colour.
                        isToday -> Flame.copy(alpha = 0.18f)
                        done -> MaterialTheme.colorScheme.surface.copy(alpha = 0.55f)
                        else -> MaterialTheme.colorScheme.surface.copy(alpha = 0.32f)
                    },
                )
                .border(
                    1.dp,
                    if (isToday) Flame.copy(alpha = 0.6f) else Color.Transparent,
                    RoundedCornerShape(15.dp),
                )
                .padding(horizontal = 11.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Milestone days get a larger circle and larger icon text, and their label below is bold
        // and light-coloured.
        Box(
            modifier =
                Modifier
                    .size(if (r.milestone) 42.dp else 36.dp)
                    .clip(CircleShape)
                    .background(
                        when {
                            isToday -> Flame.copy(alpha = 0.35f)
                            done -> Flame.copy(alpha = 0.16f)
                            else -> MaterialTheme.colorScheme.surface.copy(alpha = 0.6f)
                        },
                    ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                icon(r.kind),
                style = if (r.milestone) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
            )
        }
        Spacer(Modifier.width(11.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                label(r),
                color = if (r.milestone) FlameLight else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (r.milestone) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                stringResource(R.string.streak_day_n, Formatters.count(r.day)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The trailing mark follows the same three states: a check for done, the today label while
        // today is unclaimed, or a lock for later days.
        Text(
            when {
                done -> "✓"
                isToday -> stringResource(R.string.streak_today)
                else -> "🔒"
            },
            color =
                when {
                    done -> Color(0xFF6EE7B7)
                    isToday -> FlameLight
                    else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f)
                },
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Shows the localized freeze note with the freeze count formatted through Formatters.count, inside
 * an AppCard.
 */
@Composable
internal fun FreezeNote(freezes: Int) {
    AppCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            stringResource(R.string.streak_freeze_note, Formatters.count(freezes)),
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The title shows the streak count reached and the body shows the reward label. Both the OK button
 * and an outside dismissal call onDismiss.
 */
@Composable
private fun ClaimDialog(
    reward: StreakReward?,
    streak: Int,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onClick = onDismiss) { Text(stringResource(R.string.top_ok)) } },
        title = {
            Text(
                stringResource(R.string.streak_days, Formatters.count(streak)),
                modifier = Modifier.fillMaxWidth(),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("🔥", style = MaterialTheme.typography.displaySmall)
                Spacer(Modifier.height(8.dp))
                // A null reward leaves this line blank, while the emoji and the title still show.
                Text(
                    reward?.let { label(it) } ?: "",
                    color = FlameLight,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        },
    )
}

/**
 * The when is used as a value, so it must cover every StreakRewardKind; adding a kind fails to
 * compile until it gets a branch here and in label.
 */
private fun icon(kind: StreakRewardKind): String =
    when (kind) {
        StreakRewardKind.XP -> "✨"
        StreakRewardKind.POINTS -> "🪙"
        StreakRewardKind.DOUBLE_XP -> "⚡"
        StreakRewardKind.VIP_DAYS -> "👑"
        StreakRewardKind.UNKNOWN -> "•"
    }

/**
 * Composable because stringResource reads the current resources. XP, POINTS and VIP_DAYS format
 * amount into their strings, while DOUBLE_XP and UNKNOWN ignore it; an XP reward of 50 gives the
 * streak_reward_xp string filled with Formatters.count(50).
 */
@Composable
private fun label(r: StreakReward): String =
    when (r.kind) {
        StreakRewardKind.XP -> stringResource(R.string.streak_reward_xp, Formatters.count(r.amount))
        StreakRewardKind.POINTS -> stringResource(R.string.streak_reward_points, Formatters.count(r.amount))
        StreakRewardKind.DOUBLE_XP -> stringResource(R.string.streak_reward_double)
        StreakRewardKind.VIP_DAYS -> stringResource(R.string.streak_reward_vip, Formatters.count(r.amount))
        StreakRewardKind.UNKNOWN -> stringResource(R.string.streak_reward_unknown)
    }

/**
 * Shared accent colours: Flame is used at various alpha values for backgrounds and borders, and
 * FlameLight colours highlighted text.
 */
private val Flame = Color(0xFFF59E0B)
private val FlameLight = Color(0xFFFCD34D)
