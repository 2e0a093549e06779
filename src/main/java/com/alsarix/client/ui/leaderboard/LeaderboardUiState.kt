/*
 * Leaderboard screen state, which starts as loading with no board and no error.
 */
package com.alsarix.client.ui.leaderboard

import com.alsarix.client.data.model.Leaderboard

data class LeaderboardUiState(
    val isLoading: Boolean = true,
    val board: Leaderboard? = null,
    val error: String? = null,
)
