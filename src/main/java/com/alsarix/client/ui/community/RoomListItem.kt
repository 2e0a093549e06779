/*
 * Draws one row of the room list. It turns the room's sort mode and position into reorder flags
 * and wraps the callbacks in remembered action objects bound to that room.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.alsarix.client.data.local.RoomSort
import com.alsarix.client.data.model.CommunityRoom

internal class RoomListItem(
    private val items: List<Any>,
    private val ui: CommunityUiState,
    private val rooms: List<CommunityRoom>,
    private val onOpen: (CommunityRoom) -> Unit,
    private val onToggleMute: (String) -> Unit,
    private val onMove: (String, Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val room = items[index] as CommunityRoom
        // Reorder controls are enabled only while rooms are sorted manually.
        val manualOrder = ui.roomSort == RoomSort.MANUAL
        val canMoveUp = index > 0
        // The bounds compare the items index against rooms, so both lists must line up index for
        // index. With three rooms, index 0 cannot move up and index 2 cannot move down.
        val canMoveDown = index < rooms.lastIndex
        // Actions are remembered per callback and room so the row keeps stable lambdas.
        val openAction = remember(onOpen, room) { OpenRoomAction(onOpen, room) }
        val toggleMuteAction = remember(onToggleMute, room) { ToggleMuteAction(onToggleMute, room) }
        val moveAction = remember(onMove, room) { MoveRoomAction(onMove, room) }
        RoomRow(room, manualOrder, canMoveUp, canMoveDown, openAction, toggleMuteAction, moveAction)
    }
}
