/*
 * Click handler with no arguments that hands its captured room to the open callback.
 */
package com.alsarix.client.ui.community

import com.alsarix.client.data.model.CommunityRoom

internal class OpenRoomAction(
    private val onOpen: (CommunityRoom) -> Unit,
    private val room: CommunityRoom,
) : Function0<Unit> {
    override fun invoke() {
        onOpen(room)
    }
}
