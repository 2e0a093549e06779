/*
 * Binds a room's id to the move callback, so a row only has to report the step.
 */
package com.alsarix.client.ui.community

import com.alsarix.client.data.model.CommunityRoom

internal class MoveRoomAction(
    private val onMove: (String, Int) -> Unit,
    private val room: CommunityRoom,
) : Function1<Int, Unit> {
    override fun invoke(step: Int) {
        onMove(room.id, step)
    }
}
