package com.alsarix.client.ui.games

import com.alsarix.client.data.model.GameProfile
import com.alsarix.client.data.model.StreakClaim
import com.alsarix.client.data.model.StreakState

/**
 * View state for the game profile and the daily streak.
 */
data class ProgressionUiState(
    val profile: GameProfile? = null,
    val streak: StreakState? = null,
    /** The streak claim just made, if any. */
    val justClaimed: StreakClaim? = null,
    val isLoading: Boolean = true,
    val isClaiming: Boolean = false,
    val error: String? = null,
)
