package com.alsarix.client.data.model

/**
 * One round of crash, as the server describes it. [crashPoint] is null until the round has
 * crashed.
 */
data class CrashRound(
    val id: String,
    val index: Int,
    val phase: CrashPhase,
    /** server epoch ms. The multiplier climbs from this instant. */
    val startsAt: Long,
    /** server epoch ms at which the round stops. */
    val endsAt: Long,
    /** null before the round crashes. */
    val crashPoint: Double?,
    val link: String?,
    val chainCommitment: String?,
    val serverMultiplier: Double,
)
