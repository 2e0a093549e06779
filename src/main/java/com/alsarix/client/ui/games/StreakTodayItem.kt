/*
 * Places the today card between spacers and passes it the streak count, claim flags and double-XP
 * flag.
 */
package com.alsarix.client.ui.games

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alsarix.client.data.model.StreakState

@Composable
internal fun StreakTodayItem(vm: ProgressionViewModel, ui: State<ProgressionUiState>, streak: StreakState?) {
    Spacer(Modifier.height(10.dp))
    // Missing streak or profile gives a zero streak and false flags. Repeat taps while a claim
    // runs are ignored inside claim.
    TodayCard(
        streak?.streak ?: 0,
        streak?.claimedToday ?: false,
        ui.value.profile?.doubleXpToday ?: false,
        ui.value.isClaiming,
        vm::claim,
    )
    Spacer(Modifier.height(4.dp))
}
