/*
 * Bundles the crash game's settings, balance and recent results, with defaults for every field.
 */
package com.alsarix.client.data.model

data class CrashConfig(
    val enabled: Boolean = true,
    val balance: Int = 0,
    val limits: CrashLimits = CrashLimits(),
    val grid: CrashGrid = CrashGrid(),
    val curve: CrashCurve = CrashCurve(),
    val recent: List<Double> = emptyList(),
)
