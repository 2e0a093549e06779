package com.alsarix.client.ui.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.model.CommunityMessage
import com.alsarix.client.data.model.CommunityRoom
import com.alsarix.client.data.model.MessageReaction
import com.alsarix.client.data.repository.AccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// --- delta merge ----------------------------------------------------------------------------

private fun ChatUiState.replacing(
    id: String,
    transform: (CommunityMessage) -> CommunityMessage,
): ChatUiState = copy(
    messages = messages.map { if (it.id == id) transform(it) else it },
    pinned = pinned?.let { if (it.id == id) transform(it) else it },
)

private fun ChatUiState.merge(
    fresh: List<CommunityMessage>,
    updated: List<CommunityMessage>,
    atBottom: Boolean,
): ChatUiState {
    // A fresh message whose id is already in the feed is dropped; changes to it arrive only
    // through updated.
    val known = messages.mapTo(HashSet()) { it.id }
    val added = fresh.filter { it.id !in known }
    val byId = updated.associateBy { it.id }
    // удалённые на сервере убираем из ленты
    val deleted = byId.values.filter { it.deleted }.mapTo(HashSet()) { it.id }
    // Updated messages replace in place, keeping feed order; the deleted filter also drops
    // just-added ones.
    val merged = (messages.map { byId[it.id] ?: it } + added).filter { it.id !in deleted }
    // счётчик пропущенных растёт только пока юзер не внизу
    val missed = if (atBottom) 0 else missedCount + added.count { !it.isMine }
    val pin = pinned?.let { current ->
        val update = byId[current.id]
        // A deleted update leaves the current pin as it was rather than clearing it.
        if (update != null) update.takeIf { !it.deleted } ?: current else current
    }
    return copy(messages = merged, pinned = pin, missedCount = missed)
}

// --- Хелперы реакций и упоминаний ----------------------------------------------------------

private fun List<MessageReaction>.toggled(emoji: String): List<MessageReaction> {
    // A user holds at most one reaction, so only the first mine entry counts.
    val mine = firstOrNull { it.mine }
    // снимаем свою прежнюю реакцию
    val cleared = mapNotNull { reaction ->
        if (reaction.mine) {
            // A count of 1 means only this user reacted, so the entry is removed.
            if (reaction.count <= 1) null else reaction.copy(count = reaction.count - 1, mine = false)
        } else {
            reaction
        }
    }
    // Tapping the emoji already chosen just withdraws it.
    if (mine?.emoji == emoji) return cleared
    if (cleared.firstOrNull { it.emoji == emoji } == null) {
        return cleared + MessageReaction(emoji, 1, true)
    }
    return cleared.map { if (it.emoji == emoji) it.copy(count = it.count + 1, mine = true) else it }
}

// --- @-упоминания ----------------------------------------------------------------------------
// детект по последнему '@' в тексте, имена берём из уже загруженного

private fun ChatUiState.withMentionQuery(text: String): ChatUiState {
    val at = text.lastIndexOf('@')
    if (at < 0) return copy(mentionQuery = null, mentionSuggestions = emptyList())
    val query = text.substring(at + 1)
    if (query.length <= 24 && '\n' !in query) {
        // An empty query right after '@' matches every name, so the first five are offered.
        val matches = knownNames().filter { it.contains(query, ignoreCase = true) }.take(5)
        if (matches.isEmpty()) return copy(mentionQuery = null, mentionSuggestions = emptyList())
        return copy(mentionQuery = query, mentionSuggestions = matches)
    }
    return copy(mentionQuery = null, mentionSuggestions = emptyList())
}

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val account: AccountRepository,
) : ViewModel() {

    internal val _ui = MutableStateFlow(ChatUiState())

    /** курсор long-poll, прилетает в ответе sync */
    private var syncMarker: String? = null

    var atBottom = true

    fun open(room: CommunityRoom) {
        viewModelScope.launch {
            if (room.isChannel) loadPosts(room) else loadFirstPage(room)
        }
    }

    private suspend fun loadFirstPage(room: CommunityRoom) {
        account.communitySync(room.id, null, null).onSuccess { sync ->
            syncMarker = sync.serverTime ?: syncMarker
            _ui.update { it.copy(messages = sync.messages) }
        }
    }

    private suspend fun loadPosts(room: CommunityRoom) = loadFirstPage(room)

    private fun pollOnce(room: CommunityRoom) {
        // Snapshot taken before launch, so the cursor reflects state at call time.
        val current = _ui.value
        viewModelScope.launch {
            // курсор — последнее уже подтверждённое сервером сообщение
            val after = current.messages.lastOrNull { !it.isPending }?.id
            account.communitySync(room.id, after, syncMarker).onSuccess { sync ->
                syncMarker = sync.serverTime ?: syncMarker
                if (sync.messages.isNotEmpty() || sync.updated.isNotEmpty()) {
                    _ui.update { it.merge(sync.messages, sync.updated, atBottom) }
                    // Only messages from others trigger a read mark.
                    if (sync.messages.any { !it.isMine }) {
                        account.markCommunityRoomRead(room.id)
                    }
                }
            }
        }
    }
}
