/*
 * Holds one community chat message as the client shows it: text, author display details,
 * moderation flags and permissions, reactions, reply preview and delivery state, with isPending
 * derived from that state.
 */
package com.alsarix.client.data.model

data class CommunityMessage(
    val id: String,
    val body: String,
    val author: String,
    val authorAvatar: String? = null,
    val authorAvatarUrl: String? = null,
    val authorRank: Int = 0,
    val authorVip: Boolean = false,
    val authorStaff: Boolean = false,
    val authorStaffRole: StaffRole? = null,
    val authorFrame: WornCosmetic? = null,
    val authorSkin: WornCosmetic? = null,
    val isMine: Boolean,
    val createdAt: String? = null,
    val editedAt: String? = null,
    val pinned: Boolean = false,
    val deleted: Boolean = false,
    val canEdit: Boolean = false,
    val canDelete: Boolean = false,
    val reactions: List<MessageReaction> = emptyList(),
    val replyTo: ReplyPreview? = null,
    val sendState: SendState = SendState.SENT,
) {
    /**
     * Every state other than SENT counts as pending, so a message built with the default sendState
     * is never pending.
     */
    val isPending: Boolean get() = sendState != SendState.SENT
}
