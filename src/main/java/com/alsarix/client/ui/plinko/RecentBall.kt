package com.alsarix.client.ui.plinko

/** A finished drop shown in the recent list. */
data class RecentBall(val multiplier: Double, val won: Boolean)
