package com.alsarix.client.data.model

data class CrashSeat(
    val userId: String,
    val name: String?,
    val avatarKey: String?,
    val stake: Int,
    /** null = still in. */
    val cashedAt: Double?,
    val payout: Int,
    val settled: Boolean,
) {
    /** Did they cash out? */
    val escaped: Boolean get() = cashedAt != null

    /**
     * Stake 100, payout 250 gives 150; negative when payout is below stake.
     */
    val profit: Int get() = payout - stake
}
