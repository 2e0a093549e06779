/*
 * Click handler with no arguments that toggles mute for its captured room by passing the room's id
 * to the callback.
 */
package com.alsarix.client.ui.community

import com.alsarix.client.data.model.CommunityRoom

internal class ToggleMuteAction(
    private val onToggleMute: (String) -> Unit,
    private val room: CommunityRoom,
) : Function0<Unit> {
    override fun invoke() {
        onToggleMute(room.id)
    }
}
