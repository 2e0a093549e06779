/*
 * Holds Plinko settings: an enabled flag, balance, risk and row choices, and nested tables.
 */
package com.alsarix.client.data.remote.dto

/**
 * The tables and returns maps are nested two levels deep, keyed by strings, and may be null.
 */
data class PlinkoConfigDto(
    val enabled: Boolean = true,
    val balance: Int = 0,
    val limits: PlinkoLimitsDto? = null,
    val risks: List<String>? = null,
    val rows: List<Int>? = null,
    val tables: Map<String, Map<String, List<Double>>>? = null,
    val returns: Map<String, Map<String, Double>>? = null,
    val fairness: PlinkoFairnessDto? = null,
    val ballsToday: Int = 0,
)
