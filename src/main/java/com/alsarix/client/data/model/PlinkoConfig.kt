/*
 * Bundles Plinko settings with maps keyed by risk, then row count; tableFor reads tables that way
 * and returns an empty list when either key is missing.
 */
package com.alsarix.client.data.model

/**
 * With the defaults, rows offers 8, 12 and 16 but tables is empty, so every tableFor call returns
 * empty.
 */
data class PlinkoConfig(
    val enabled: Boolean = true,
    val balance: Int = 0,
    val limits: PlinkoLimits = PlinkoLimits(),
    val rows: List<Int> = listOf(8, 12, 16),
    val tables: Map<PlinkoRisk, Map<Int, List<Double>>> = emptyMap(),
    val returns: Map<PlinkoRisk, Map<Int, Double>> = emptyMap(),
    val fairness: PlinkoFairness? = null,
    val ballsToday: Int = 0,
) {
    /** Table for a risk/rows pair (empty if unavailable). */
    fun tableFor(risk: PlinkoRisk, rows: Int): List<Double> =
        tables[risk]?.get(rows).orEmpty()
}
