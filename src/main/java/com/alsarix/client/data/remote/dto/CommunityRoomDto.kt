/*
 * Plain data holder for one room, carrying an optional nested RoomPreviewDto in lastMessage.
 */
package com.alsarix.client.data.remote.dto

/**
 * With every parameter defaulted, a partly filled instance still builds: strings and lastMessage
 * start null, flags false, and slowModeSeconds and unread zero.
 */
data class CommunityRoomDto(
    val id: String? = null,
    val key: String? = null,
    val title: String? = null,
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
    val lastMessage: RoomPreviewDto? = null
)
