/*
 * Per-bet stake bounds, and the cap that payout applies to any win.
 */
package com.alsarix.client.data.model

data class CrashLimits(
    val min: Int = 10,
    val max: Int = 500,
    val maxWin: Int = 50000,
)
