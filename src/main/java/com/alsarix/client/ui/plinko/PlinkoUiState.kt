package com.alsarix.client.ui.plinko

import com.alsarix.client.data.model.PlinkoConfig
import com.alsarix.client.data.model.PlinkoDrop
import com.alsarix.client.data.model.PlinkoLimits
import com.alsarix.client.data.model.PlinkoRisk

/**
 * Immutable state for the Plinko screen.
 *
 *  - [loading] while the config is being loaded
 *  - [config] the server config (limits/payouts/flags) once loaded
 *  - [risk]/[rows]/[bet] the player's current selections
 *  - [balance] the player's balance
 *  - [flight] non-null while a ball is falling
 *  - [litBucket] / [lastDrop] the bucket hit and the result of the last drop
 *  - [recent] recently dropped balls
 *  - [dropping] true while a drop is in progress
 *  - [error] message to show, or null
 */
data class PlinkoUiState(
    val loading: Boolean = true,
    val config: PlinkoConfig? = null,
    val risk: PlinkoRisk = PlinkoRisk.MEDIUM,
    val rows: Int = 12,
    val bet: Int = 10,
    val balance: Int = 0,
    val flight: BallInFlight? = null,
    val litBucket: Int? = null,
    val lastDrop: PlinkoDrop? = null,
    val recent: List<RecentBall> = emptyList(),
    val dropping: Boolean = false,
    val error: String? = null,
) {
    /** Table for the current risk+rows ([] if config not loaded / unknown combo). */
    val table: List<Double>
        get() = config?.tableFor(risk, rows).orEmpty()

    /**
     * Null until the config is loaded. Unlike [table], there is no empty fallback, so callers must
     * handle the null case themselves.
     */
    val limits: PlinkoLimits?
        get() = config?.limits

    /** Drop permitted only when config is loaded and enabled, not already dropping, no ball in flight, and balance covers the bet. */
    val canDrop: Boolean
        get() = !dropping && config?.enabled == true && balance >= bet && flight == null
}
