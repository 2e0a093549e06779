package com.alsarix.client.data.remote.dto

/** Страница сообщений комнаты. */
data class CommunityMessagePageDto(
    val messages: List<CommunityMessageDto>? = null,
    /** Есть ли ещё сообщения за пределами страницы. */
    val hasMore: Boolean = false,
    /** Время сервера на момент ответа. */
    val serverTime: String? = null,
)
