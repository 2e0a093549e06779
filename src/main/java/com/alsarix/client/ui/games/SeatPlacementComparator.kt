package com.alsarix.client.ui.games

import com.alsarix.client.data.model.GameSeat

/**
 * Orders seats for the results: 1st → 2nd → 3rd by placement, and
 * every seat without one after them.
 */
class SeatPlacementComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        // A missing placement counts as Int.MAX_VALUE, so unplaced seats sort after 1st, 2nd and
        // 3rd; anything that is not a GameSeat throws here.
        val ga = (a as GameSeat).placement ?: Int.MAX_VALUE
        val gb = (b as GameSeat).placement ?: Int.MAX_VALUE
        return ga.compareTo(gb)
    }
}
