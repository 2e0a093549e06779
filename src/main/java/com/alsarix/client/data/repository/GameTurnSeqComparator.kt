/*
 * Orders game turn DTOs by ascending seq, so toMatch lists recent turns in play order.
 */
package com.alsarix.client.data.repository

import com.alsarix.client.data.remote.dto.GameTurnDto

/** Orders turns by ascending `seq`. */
internal class GameTurnSeqComparator : Comparator<GameTurnDto> {
    override fun compare(o1: GameTurnDto, o2: GameTurnDto) =
        compareValues(o1.seq, o2.seq)
}
