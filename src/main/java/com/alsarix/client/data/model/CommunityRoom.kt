package com.alsarix.client.data.model

/**
 * One community room. [kind] is GROUP (a chat) or CHANNEL (staff posts only); [muted] is set
 * locally for rooms the member muted on this device.
 */
data class CommunityRoom(
    val id: String,
    val key: String? = null,
    val title: String,
    val description: String? = null,
    val icon: String? = null,
    val color: String? = null,
    val kind: String? = null,
    val vipOnly: Boolean = false,
    val locked: Boolean = false,
    val canWrite: Boolean = false,
    val isLocked: Boolean = false,
    val slowModeSeconds: Int = 0,
    val unread: Int = 0,
    val lastReadAt: String? = null,
    val lastMessage: RoomPreview? = null,
    val muted: Boolean = false,
) {
    val isChannel: Boolean get() = kind.equals("CHANNEL", ignoreCase = true)
}
