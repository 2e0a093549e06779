package com.alsarix.client.ui.community

import com.alsarix.client.data.local.RoomSort
import com.alsarix.client.data.model.CommunityMember
import com.alsarix.client.data.model.CommunityMention
import com.alsarix.client.data.model.CommunityRoom
import com.alsarix.client.data.model.CommunityState
import com.alsarix.client.data.model.OnlinePresence
import com.alsarix.client.util.Formatters

/** Состояние вкладки «Сообщество». */
data class CommunityUiState(
    val state: CommunityState? = null,
    val rooms: List<CommunityRoom> = emptyList(),
    /** Лента упоминаний. */
    val mentions: List<CommunityMention> = emptyList(),
    /** Локально замьюченные комнаты (id). Применяются к списку комнат поверх
     *  серверного флага. */
    val mutedRooms: Set<String> = emptySet(),
    /** Сортировка списка комнат: default от сервера, recent — по свежести,
     *  unread — непрочитанные сверху, manual — ручной порядок. */
    val roomSort: RoomSort = RoomSort.DEFAULT,
    /** Ручной порядок комнат (id). Применяется только при сортировке `manual`. */
    val manualOrder: List<String> = emptyList(),
    /** Включён режим перетаскивания. */
    val reordering: Boolean = false,
    val isLoading: Boolean = true,
    val error: String? = null,
    /** Черновик имени для вступления. */
    val nameDraft: String = "",
    /** Согласие с правилами. */
    val rulesAccepted: Boolean = false,
    val isJoining: Boolean = false,
    /** Имя участника, чья анкета открыта; null — анкета закрыта. */
    val viewingName: String? = null,
    val viewing: CommunityMember? = null,
    val viewingError: String? = null,
    /** Заблокированные имена. */
    val blockedNames: Set<String> = emptySet(),
    /** Сведения о том, кто сейчас онлайн. */
    val online: OnlinePresence = OnlinePresence(),
) {
    /** Вступить можно после согласия с правилами; если нужно имя — не короче 3 символов. */
    val canJoin: Boolean
        get() = rulesAccepted && !isJoining && (state?.needsName != true || nameDraft.trim().length >= 3)

    val unreadMentions: Int get() = mentions.count { !it.read }

    /** Комнаты в порядке отображения: локально замьюченные сразу помечены
     *  (и без счётчика непрочитанного), затем применяется выбранная сортировка. */
    val visibleRooms: List<CommunityRoom> get() {
        val withLocalMute = rooms.map {
            // Zeroing unread here also affects the UNREAD sort. A room muted only on the server
            // keeps its own unread count.
            if (mutedRooms.contains(it.id)) it.copy(unread = 0, muted = true) else it
        }
        return when (roomSort) {
            RoomSort.DEFAULT -> withLocalMute
            // Booleans sort false before true, so descending puts rooms with unread first. The
            // stable sort keeps server order within each group, and locally muted rooms, reset to
            // zero above, fall into the lower group.
            RoomSort.UNREAD -> withLocalMute.sortedByDescending { it.unread > 0 }
            // Сортировка по времени последнего сообщения; без него — в конец.
            RoomSort.RECENT -> withLocalMute.sortedByDescending {
                // A null result counts as 0L. Ties keep server order.
                Formatters.epochMillis(it.lastMessage?.createdAt) ?: 0L
            }
            RoomSort.MANUAL -> {
                // Ручной порядок по сохранённому списку id; новые
                // комнаты (их ещё нет в manualOrder) — в конец, по серверному
                // порядку (sortedBy стабилен).
                withLocalMute.sortedBy {
                    val index = manualOrder.indexOf(it.id)
                    // Unlisted rooms get the largest key and so follow every listed one. Example:
                    // manualOrder ["b","a"] with rooms a, b, c gives b, a, c.
                    if (index < 0) Int.MAX_VALUE else index
                }
            }
        }
    }
}
