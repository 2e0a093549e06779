package com.alsarix.client.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The crash curve's timing on the server's clock, the exit a bet takes, and the payout cap. */
class CrashRulesTest {
    private val curve = CrashCurve(growth = 0.17)

    private fun state(startsIn: Long, skew: Long, crashPoint: Double? = null, bet: CrashBet? = null) = CrashState(
        round = CrashRound("r", 1, CrashPhase.RUNNING, System.currentTimeMillis() + skew + startsIn, 0, crashPoint, null, null, 1.0),
        seats = emptyList(), mine = bet, online = 1, clockSkewMs = skew,
    )

    @Test fun multiplierClimbsFromOneOnTheServersClock() {
        assertEquals(1.0, curve.multiplierAt(0), 0.0)
        assertEquals(1.2, curve.multiplierAt(1_500), 0.0)
        // 2.0x is reached at ln 2 / 0.17 s; a millisecond earlier it still reads 1.9.
        assertEquals(4_078, curve.msToReach(2.0))
        assertEquals(1.9, curve.multiplierAt(4_077), 0.0)
        assertEquals(2.0, curve.multiplierAt(4_078), 0.0)
        // The server's clock runs a minute ahead: the round started 1.5 s ago by its clock.
        assertEquals(1.2, state(startsIn = -1_500, skew = 60_000).liveMultiplier(curve), 0.0)
        assertEquals(2.5, state(startsIn = 2_500, skew = -60_000).countdownSeconds(), 0.05)
        assertEquals(3.4, state(startsIn = -1_500, skew = 0, crashPoint = 3.4).liveMultiplier(curve), 0.0)
    }

    @Test fun aBetExitsAtItsCashOutOrAReachedAutoAndPaysUpToTheCap() {
        fun bet(auto: Double?, manual: Double? = null, cashed: Double? = null) = CrashBet("b", 100, auto, cashed, manual, 0, false)
        // Live at 1.2: an auto of 2.0 is not reached yet.
        assertNull(state(-1_500, 0, bet = bet(2.0)).myExitAt(curve))
        assertEquals(1.1, state(-1_500, 0, bet = bet(2.0, manual = 1.1)).myExitAt(curve)!!, 0.0)
        assertEquals(2.0, state(-1_500, 0, crashPoint = 3.4, bet = bet(2.0, manual = 3.0)).myExitAt(curve)!!, 0.0)
        assertEquals(1.5, state(-1_500, 0, crashPoint = 3.4, bet = bet(2.0, cashed = 1.5)).myExitAt(curve)!!, 0.0)

        val grid = CrashGrid()
        assertEquals(600, grid.payout(250, 2.35, 50_000))
        assertEquals(50_000, grid.payout(500, 999.9, 50_000))
        assertEquals(500, grid.snapStake(2_000, CrashLimits()))
        assertEquals(120, grid.snapStake(125, CrashLimits()))
    }
}
