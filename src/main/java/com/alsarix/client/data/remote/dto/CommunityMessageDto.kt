package com.alsarix.client.data.remote.dto

/**
 * Сообщение комнаты чата: автор (ранг, VIP, рамка/скин), отметка
 * редактирования, эмодзи-реакции и цитируемое сообщение (reply), если оно есть.
 */
data class CommunityMessageDto(
    val id: String? = null,
    val body: String? = null,
    val author: String? = null,
    /** Аватар автора. */
    val authorAvatar: String? = null,
    /** Ссылка на фото автора; null — фото нет. */
    val authorAvatarUrl: String? = null,
    val authorRank: Int = 0,
    val authorVip: Boolean = false,
    /** Сотрудник службы поддержки. */
    val authorStaff: Boolean = false,
    /** Подпись звания сотрудника; null — у сотрудника нет звания. */
    val authorStaffRole: String? = null,
    /** Экипированные предметы автора — рамка вокруг пузыря и скин самого пузыря.
     *  null — ничего не пришло. */
    val authorFrame: WornCosmeticDto? = null,
    val authorSkin: WornCosmeticDto? = null,
    val isMine: Boolean = false,
    /** Время создания. */
    val createdAt: String? = null,
    /** Когда редактировали последний раз; null — сообщение как написали. */
    val editedAt: String? = null,
    /** Закреплено ли сообщение. */
    val pinned: Boolean = false,
    /** Удалено ли сообщение. */
    val deleted: Boolean = false,
    /** Серверные разрешения на редактирование и удаление сообщения. */
    val canEdit: Boolean = false,
    val canDelete: Boolean = false,
    /** Реакции на сообщение. */
    val reactions: List<MessageReactionDto>? = null,
    /** Цитируемое сообщение; null — не ответ. */
    val replyTo: ReplyPreviewDto? = null,
)
