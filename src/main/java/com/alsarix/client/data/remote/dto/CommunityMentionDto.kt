package com.alsarix.client.data.remote.dto

/**
 * Элемент ленты своих цитат/упоминаний.
 * Поля плоские (без вложенных объектов).
 */
data class CommunityMentionDto(
    val id: String? = null,
    /** Вид записи: упоминание или ответ. */
    val kind: String? = null,
    val read: Boolean = false,
    val createdAt: String? = null,
    val roomId: String? = null,
    val roomTitle: String? = null,
    val messageId: String? = null,
    val author: String? = null,
    val body: String? = null,
)
