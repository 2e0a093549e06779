package com.alsarix.client.data.model

import kotlin.math.max

/**
 * The current round, its seats and the caller's own bet, with the clock skew used to
 * anchor local time to the server.
 */
data class CrashState(
    val round: CrashRound,
    val seats: List<CrashSeat>,
    /** The caller's own seat this round, or null. */
    val mine: CrashBet?,
    val online: Int,
    /** serverMs - clientMs. */
    val clockSkewMs: Long,
) {
    /** Server-anchored "now". */
    fun serverNow(): Long = System.currentTimeMillis() + clockSkewMs

    /** Multiplier at the current server instant, or the crash point once it is known. */
    fun liveMultiplier(curve: CrashCurve): Double {
        // A known crash point replaces the clock-based value, so skew stops mattering.
        round.crashPoint?.let { return it }
        return curve.multiplierAt(serverNow() - round.startsAt)
    }

    /** Like [liveMultiplier], but from [CrashCurve.exactMultiplierAt]. */
    fun liveExact(curve: CrashCurve): Double {
        round.crashPoint?.let { return it }
        return curve.exactMultiplierAt(serverNow() - round.startsAt)
    }

    /**
     * The multiplier the caller exits at: their cash-out if they have one, otherwise the lower of
     * a reached auto cash-out and the manual one. Null if they have no bet or no exit yet.
     */
    fun myExitAt(curve: CrashCurve): Double? {
        val bet = mine ?: return null
        bet.cashedAt?.let { return it }
        val live = liveMultiplier(curve)
        // Auto cash-out counts only once the live multiplier reaches it: auto 2.0 at live 1.5 is
        // ignored.
        val auto = bet.autoCashOut?.takeIf { it <= live }
        val manual = bet.manualAt
        return when {
            // With both, the lower exit wins: auto 2.0, manual 3.0 gives 2.0.
            auto != null && manual != null -> minOf(auto, manual)
            auto != null -> auto
            else -> manual
        }
    }

    /**
     * Clamped to zero once started; 2500 ms before start gives 2.5.
     */
    fun countdownSeconds(): Double = max(0.0, (round.startsAt - serverNow()) / 1000.0)
}
