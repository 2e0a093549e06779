/*
 * Draws one reward row of the streak road from the current streak state.
 */
package com.alsarix.client.ui.games

import androidx.compose.runtime.Composable
import com.alsarix.client.data.model.StreakReward
import com.alsarix.client.data.model.StreakState

@Composable
internal fun StreakRoadItemContent(reward: StreakReward, streak: StreakState?) {
    val s = streak
    // Until a streak loads, the row is drawn as day 1 of the cycle, not yet claimed.
    RoadRow(
        reward,
        s?.dayInCycle ?: 1,
        s?.claimedToday ?: false,
    )
}
