/*
 * Pairs an emoji with its count and a flag marking it as mine.
 */
package com.alsarix.client.data.model

data class MessageReaction(
    val emoji: String,
    val count: Int,
    val mine: Boolean,
)
