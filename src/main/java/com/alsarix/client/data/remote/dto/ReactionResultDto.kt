/*
 * Pairs a message id with its reaction list, and both default to null.
 */
package com.alsarix.client.data.remote.dto

data class ReactionResultDto(
    val messageId: String? = null,
    val reactions: List<MessageReactionDto>? = null,
)
