/*
 * Holds one emoji reaction with its count and a mine flag, all defaulted.
 */
package com.alsarix.client.data.remote.dto

data class MessageReactionDto(
    val emoji: String? = null,
    val count: Int = 0,
    val mine: Boolean = false,
)
