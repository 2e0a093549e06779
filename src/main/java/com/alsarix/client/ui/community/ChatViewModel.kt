/*
 * Backs the conversation screen with one ChatUiState flow, and every action produces a new copy of
 * that state. Channels load their posts once. Groups load a first page, then poll every few
 * seconds for changes since syncMarker and merge them into the list by message id. Sends,
 * reactions, pin toggles and staff deletes change the state at once, then are replaced by the
 * server's result or undone on failure. The top-level helpers are pure transforms of the state or
 * of a reaction list, used from inside update blocks.
 */
package com.alsarix.client.ui.community

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.model.CommunityMessage
import com.alsarix.client.data.model.CommunityRoom
import com.alsarix.client.data.model.CommunityState
import com.alsarix.client.data.model.MessageReaction
import com.alsarix.client.data.model.ReplyPreview
import com.alsarix.client.data.model.SendState
import com.alsarix.client.data.repository.AccountRepository
import com.alsarix.client.util.Formatters
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.UUID

// --- delta merge ----------------------------------------------------------------------------

private fun ChatUiState.replacing(
    id: String,
    transform: (CommunityMessage) -> CommunityMessage,
): ChatUiState = copy(
    messages = messages.map { if (it.id == id) transform(it) else it },
    pinned = pinned?.let { if (it.id == id) transform(it) else it },
)

// --- Хелперы реакций и упоминаний ----------------------------------------------------------

private fun List<MessageReaction>.toggled(emoji: String): List<MessageReaction> {
    // Clears every reaction flagged mine, then adds the new one unless the same emoji was tapped
    // again. Example: [a 2 mine, b 1] toggling b gives cleared [a 1, b 1], then [a 1, b 2 mine].
    // Toggling a instead returns [a 1, b 1].
    val mine = firstOrNull { it.mine }
    // снимаем свою прежнюю реакцию
    val cleared = mapNotNull { reaction ->
        if (reaction.mine) {
            // When the viewer was the only reactor, the entry is dropped rather than left at count
            // 0.
            if (reaction.count <= 1) null else reaction.copy(count = reaction.count - 1, mine = false)
        } else {
            reaction
        }
    }
    // Tapping the emoji the viewer already had acts as an un-react.
    if (mine?.emoji == emoji) return cleared
    if (cleared.firstOrNull { it.emoji == emoji } == null) {
        return cleared + MessageReaction(emoji, 1, true)
    }
    return cleared.map { if (it.emoji == emoji) it.copy(count = it.count + 1, mine = true) else it }
}

// --- @-упоминания ----------------------------------------------------------------------------
// детект по последнему '@' в тексте, имена берём из уже загруженного

private fun ChatUiState.withMentionQuery(text: String): ChatUiState {
    // Only the text after the last '@' counts, so "hi @an" gives the query "an". A bare trailing
    // '@' gives an empty query, which every name contains.
    val at = text.lastIndexOf('@')
    if (at < 0) return copy(mentionQuery = null, mentionSuggestions = emptyList())
    val query = text.substring(at + 1)
    // A query over 24 characters or one crossing a newline is treated as plain text, not a mention
    // in progress.
    if (query.length <= 24 && '\n' !in query) {
        // Matching is a case-insensitive substring test against knownNames(), capped at five
        // suggestions.
        val matches = knownNames().filter { it.contains(query, ignoreCase = true) }.take(5)
        if (matches.isEmpty()) return copy(mentionQuery = null, mentionSuggestions = emptyList())
        return copy(mentionQuery = query, mentionSuggestions = matches)
    }
    return copy(mentionQuery = null, mentionSuggestions = emptyList())
}

/**
 * Backs the conversation screen for both groups and channels.
 *
 * Transport is short-interval polling. Sends are optimistic: the bubble lands
 * immediately in `sending` and is reconciled in place by id.
 */
class ChatViewModel(
    application: Application,
    private val account: AccountRepository,
    private val prefs: AppPreferences,
) : AndroidViewModel(application) {

    /**
     * Internal rather than private so other classes in the module can write to it; all state
     * changes go through update or value on this flow.
     */
    internal val _ui = MutableStateFlow(ChatUiState())
    val ui: StateFlow<ChatUiState> = _ui.asStateFlow()

    /**
     * Only one loop is kept; startPolling returns while this job is still active.
     */
    private var pollJob: Job? = null
    /** Server time of the last reconciled batch; the next delta starts here. */
    private var syncMarker: String? = null
    /**
     * Kept outside the UI state. pollOnce reads it to decide whether new arrivals add to
     * missedCount or reset it to zero.
     */
    private var atBottom = true

    init {
        // These collectors live as long as the view model, so the hidden and pinned id sets follow
        // preference changes across room switches.
        viewModelScope.launch { prefs.hiddenMessages.collect { ids -> _ui.update { it.copy(hiddenIds = ids) } } }
        viewModelScope.launch { prefs.pinnedMessages.collect { ids -> _ui.update { it.copy(myPinnedIds = ids) } } }
    }

    /**
     * Only the preference is written here; the hiddenIds in state changes when the collector in
     * init receives the new set.
     */
    fun hideForMe(message: CommunityMessage) {
        _ui.update { it.copy(actionsFor = null) }
        viewModelScope.launch { prefs.toggleHiddenMessage(message.id) }
    }

    fun togglePersonalPin(message: CommunityMessage) {
        _ui.update { it.copy(actionsFor = null) }
        viewModelScope.launch { prefs.togglePinnedMessage(message.id) }
    }

    /**
     * Re-entering the same room keeps the loaded thread. A different room resets everything except
     * the two preference-backed id sets.
     */
    fun open(room: CommunityRoom, state: CommunityState?) {
        // Same room re-entered: keep the thread, only refresh the viewer state.
        if (_ui.value.room?.id == room.id) {
            // A null state leaves the previous viewer state in place.
            _ui.update { it.copy(room = room, state = state ?: it.state) }
            if (!room.isChannel) {
                startPolling()
                // Polls once right away, because the loop waits a full interval before its first
                // poll.
                pollOnce()
            }
            return
        }
        stopPolling()
        // A new room must not ask for changes since the old room's server time.
        syncMarker = null
        atBottom = true
        // Hidden and pinned ids are copied forward so the reset does not blank them until the
        // preference flows emit again.
        _ui.value = ChatUiState(
            room = room,
            state = state,
            isLoading = true,
            hiddenIds = _ui.value.hiddenIds,
            myPinnedIds = _ui.value.myPinnedIds,
        )
        viewModelScope.launch {
            // Channels are never polled; only groups get paging, polling, the pinned strip and the
            // reaction palette.
            if (room.isChannel) loadPosts(room) else loadFirstPage(room)
        }
    }

    private suspend fun loadPosts(room: CommunityRoom) {
        // A failed load leaves posts untouched and shows the error, with no retry scheduled.
        account.communityPosts(room.id)
            .onSuccess { posts ->
                _ui.update { it.copy(isLoading = false, posts = posts, error = null) }
                // Opening counts as reading.
                account.markCommunityRoomRead(room.id)
            }
            .onFailure { e -> _ui.update { it.copy(isLoading = false, error = e.userMessage(getApplication())) } }
    }

    private suspend fun loadFirstPage(room: CommunityRoom) {
        account.communityMessages(room.id)
            .onSuccess { page ->
                _ui.update {
                    it.copy(
                        isLoading = false,
                        messages = page.messages,
                        hasMore = page.hasMore,
                        error = null,
                        unreadAnchorId = firstUnread(page.messages, room.lastReadAt),
                        anchorPending = true,
                    )
                }
                // The first poll asks for changes after this page's server time, so nothing in the
                // page is fetched twice.
                syncMarker = page.serverTime
                account.markCommunityRoomRead(room.id)
                // Polling starts only after a successful first page; on failure the room stays
                // static until open is called again.
                startPolling()
            }
            .onFailure { e -> _ui.update { it.copy(isLoading = false, error = e.userMessage(getApplication())) } }
        // The pinned message and palette are requested whether or not the page load succeeded.
        loadPinned(room)
        loadPalette()
    }

    private suspend fun loadPinned(room: CommunityRoom) {
        account.communityPinned(room.id).onSuccess { p -> _ui.update { it.copy(pinned = p) } }
    }

    private suspend fun loadPalette() {
        // Skips the request when a palette is already in state.
        if (_ui.value.reactionPalette.isNotEmpty()) return
        account.communityReactionPalette().onSuccess { p -> _ui.update { it.copy(reactionPalette = p) } }
    }

    /** Older page before the oldest loaded message. */
    fun loadOlder() {
        val room = _ui.value.room ?: return
        val state = _ui.value
        if (state.isLoadingOlder || !state.hasMore || state.messages.isEmpty()) return
        // Paging uses the oldest message that is not a local pending bubble, since only server
        // messages can anchor the request. If every loaded message is pending, nothing is
        // requested.
        val beforeId = state.messages.firstOrNull { !it.isPending }?.id ?: return
        _ui.update { it.copy(isLoadingOlder = true) }
        viewModelScope.launch {
            account.communityMessages(room.id, beforeId)
                .onSuccess { page ->
                    _ui.update {
                        // Older pages can overlap what is already loaded, so ids already present
                        // are filtered out before prepending.
                        val have = it.messages.map(CommunityMessage::id).toSet()
                        val older = page.messages.filter { m -> m.id !in have }
                        it.copy(
                            isLoadingOlder = false,
                            messages = older + it.messages,
                            hasMore = page.hasMore,
                        )
                    }
                }
                .onFailure { _ui.update { it.copy(isLoadingOlder = false) } }
        }
    }

    // --- poll loop (~4 s) ---
    private fun startPolling() {
        if (pollJob?.isActive == true) return
        val room = _ui.value.room ?: return
        if (room.isChannel) return
        pollJob = viewModelScope.launch {
            // Cancelling pollJob ends the loop at the delay; each tick launches its own request
            // through pollOnce.
            while (isActive) {
                delay(POLL_INTERVAL_MS)
                pollOnce()
            }
        }
    }

    fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    /**
     * The room and syncMarker are read when the request starts. A failed request changes nothing,
     * and the next tick asks again from the same marker.
     */
    private fun pollOnce() {
        val state = _ui.value
        val room = state.room ?: return
        viewModelScope.launch {
            account.communityMessagesUpdates(room.id, syncMarker)
                .onSuccess { updates ->
                    // A batch for a room that is no longer open is dropped.
                    if (_ui.value.room?.id != room.id) return@onSuccess
                    // The marker advances before the merge, so the next delta starts after this
                    // batch even if the merge changes nothing.
                    syncMarker = updates.serverTime
                    _ui.update { current ->
                        val byId = current.messages.associateBy { it.id }.toMutableMap()
                        var arrived = 0
                        // Reconcile edits/deletes/reactions for known messages; collect
                        // genuinely new ones.
                        updates.messages.forEach { incoming ->
                            val known = byId[incoming.id]
                            when {
                                // The viewer's own pending echoes are ignored; the local bubble
                                // stands until deliver replaces it.
                                incoming.isMine && incoming.isPending -> Unit
                                // For a known message only the edit time, body, deleted flag and
                                // reactions are taken; other fields keep their local values.
                                known != null ->
                                    byId[incoming.id] = known.copy(
                                        editedAt = incoming.editedAt,
                                        body = incoming.body,
                                        deleted = incoming.deleted,
                                        reactions = incoming.reactions,
                                    )
                                // A deletion of a message never loaded is not inserted as a
                                // deleted line.
                                incoming.deleted -> Unit
                                else -> {
                                    // Only new messages from others count as missed; edits to
                                    // known ones and the viewer's own do not.
                                    if (!incoming.isMine) arrived++
                                    byId[incoming.id] = incoming
                                }
                            }
                        }
                        // Remove anything the server hard-deleted.
                        updates.removedIds.forEach { byId.remove(it) }
                        // Sorted by creation time with id as a tiebreak, so equal timestamps keep
                        // a stable order. A time that epochMillis cannot parse sorts first,
                        // because compareBy puts nulls first.
                        val sorted = byId.values.sortedWith(
                            compareBy<CommunityMessage>({ Formatters.epochMillis(it.createdAt) }, { it.id }),
                        )
                        // The pinned strip follows the merged copy of its message unless that copy
                        // came back deleted, in which case the old pinned value is kept.
                        val pin = current.pinned?.let { pinned ->
                            val update = byId[pinned.id]
                            if (update != null) update.takeIf { !it.deleted } ?: pinned else pinned
                        }
                        current.copy(
                            messages = sorted,
                            pinned = pin,
                            missedCount = if (atBottom) 0 else current.missedCount + arrived,
                            state = current.state?.copy(postingBlocked = updates.postingBlocked)
                                ?: current.state,
                        )
                    }
                    // Any message from others in the batch, edits included, marks the room read.
                    if (updates.messages.any { !it.isMine }) {
                        account.markCommunityRoomRead(room.id)
                    }
                }
        }
    }

    /** Screen reports scroll position; reaching the end clears the pill. */
    fun onScrollPosition(nearBottom: Boolean) {
        // Only a move to near the bottom clears the counter; scrolling up leaves it as it is.
        atBottom = nearBottom
        if (nearBottom && _ui.value.missedCount > 0) _ui.update { it.copy(missedCount = 0) }
    }

    // --- composer ---
    fun onDraft(value: String) {
        // The draft is capped at 1000 characters before the mention query is worked out from it.
        val capped = value.take(1000)
        _ui.update { it.copy(draft = capped).withMentionQuery(capped) }
    }

    /**
     * While editing, send commits the edit instead, and canSend is not checked for that path.
     */
    fun send() {
        val state = _ui.value
        val room = state.room ?: return
        val editing = state.editing
        if (editing != null) {
            commitEdit(editing, state.draft)
            return
        }
        if (!state.canSend) return
        val body = state.draft.trim()
        val replyTo = state.replyingTo
        val mentions = state.mentionsIn(body)
        // A random UUID gives each optimistic bubble its own id until the server returns the
        // stored message.
        val pending = CommunityMessage(
            id = LOCAL_PREFIX + UUID.randomUUID(),
            author = state.state?.name.orEmpty(),
            isMine = true,
            createdAt = Formatters.nowIso(),
            body = body,
            sendState = SendState.SENDING,
            replyTo = replyTo?.let { ReplyPreview(it.id, it.author, it.body, false) },
        )
        // Forces the next poll to reset missedCount instead of adding the viewer's own traffic to
        // it.
        atBottom = true // my own send pins the view to the end
        _ui.update {
            it.copy(
                messages = it.messages + pending,
                draft = "",
                replyingTo = null,
                mentionQuery = null,
                mentionSuggestions = emptyList(),
                missedCount = 0,
            )
        }
        deliver(room.id, pending, body, replyTo?.id, mentions)
    }

    /**
     * Only FAILED bubbles can be retried. The original body and reply target are resent, but the
     * mention list is sent empty.
     */
    fun retry(message: CommunityMessage) {
        val room = _ui.value.room ?: return
        if (message.sendState != SendState.FAILED) return
        _ui.update { s -> s.replacing(message.id) { it.copy(sendState = SendState.SENDING) } }
        deliver(room.id, message, message.body, message.replyTo?.id, emptyList())
    }

    /**
     * Removes the bubble locally only; no request is made.
     */
    fun discard(message: CommunityMessage) {
        _ui.update { s -> s.copy(messages = s.messages.filterNot { it.id == message.id }) }
    }

    /**
     * On success the bubble is swapped for the server message at the same list position; the next
     * poll re-sorts it. On failure it stays in place marked FAILED.
     */
    private fun deliver(roomId: String, pending: CommunityMessage, body: String, replyToId: String?, mentions: List<String>) {
        viewModelScope.launch {
            account.sendCommunityMessage(roomId, body, replyToId, mentions)
                .onSuccess { sent ->
                    _ui.update { s ->
                        // A poll may already have merged the stored message; the bubble is then dropped.
                        if (s.messages.any { it.id == sent.id }) {
                            s.copy(messages = s.messages.filterNot { it.id == pending.id })
                        } else {
                            s.replacing(pending.id) { sent }
                        }
                    }
                }
                .onFailure { e ->
                    _ui.update { s ->
                        s.replacing(pending.id) { it.copy(sendState = SendState.FAILED) }
                            .copy(error = e.userMessage(getApplication()))
                    }
                }
        }
    }

    // --- own message actions: edit / delete ---
    fun startEdit(message: CommunityMessage) =
        _ui.update { it.copy(editing = message, draft = message.body, replyingTo = null, actionsFor = null) }

    /**
     * Clearing the draft also drops any text typed while editing.
     */
    fun cancelEdit() = _ui.update { it.copy(editing = null, draft = "") }

    /**
     * Not optimistic: the message changes only when the server returns the edited copy. A blank or
     * unchanged body just leaves edit mode without a request.
     */
    private fun commitEdit(message: CommunityMessage, body: String) {
        val text = body.trim()
        if (text.isBlank() || text == message.body) return cancelEdit()
        // The composer is cleared before the request, so a failed edit shows the error but the
        // typed text is gone.
        _ui.update { it.copy(editing = null, draft = "") }
        viewModelScope.launch {
            account.editCommunityMessage(message.id, text)
                .onSuccess { updated -> _ui.update { s -> s.replacing(message.id) { updated } } }
                .onFailure { e -> _ui.update { it.copy(error = e.userMessage(getApplication())) } }
        }
    }

    fun confirmDelete(message: CommunityMessage) =
        _ui.update { it.copy(confirmingDelete = message, actionsFor = null) }

    fun dismissDelete() = _ui.update { it.copy(confirmingDelete = null) }

    /**
     * The message is removed before the request; a failure shows an error but does not put it
     * back.
     */
    fun deleteOwn() {
        val message = _ui.value.confirmingDelete ?: return
        _ui.update { s -> s.copy(confirmingDelete = null, messages = s.messages.filterNot { it.id == message.id }) }
        viewModelScope.launch {
            account.deleteCommunityMessage(message.id).onFailure { e ->
                _ui.update { it.copy(error = e.userMessage(getApplication())) }
            }
        }
    }

    // --- reactions (optimistic toggle) ---
    fun react(message: CommunityMessage, emoji: String) {
        // Shared by the optimistic change and the failure path, which applies the same toggle
        // again to the current reactions. On success the server's list replaces the local one.
        fun toggled(m: CommunityMessage) = m.copy(reactions = m.reactions.toggled(emoji))
        _ui.update { s -> s.replacing(message.id, ::toggled).copy(actionsFor = null, reactionsFor = null) }
        viewModelScope.launch {
            account.reactToCommunityMessage(message.id, emoji)
                .onSuccess { authoritative ->
                    _ui.update { s -> s.replacing(message.id) { it.copy(reactions = authoritative) } }
                }
                // Failed: roll the optimistic toggle back.
                .onFailure { _ui.update { s -> s.replacing(message.id, ::toggled) } }
        }
    }

    // --- report ---
    fun report(reason: String?) {
        // Reports the message held in state by openReport; without one nothing happens.
        val message = _ui.value.reporting ?: return
        _ui.update { it.copy(reporting = null) }
        viewModelScope.launch {
            account.reportCommunityMessage(message.id, reason)
                .onFailure { e -> _ui.update { it.copy(error = e.userMessage(getApplication())) } }
        }
    }

    // --- staff moderation ---
    fun confirmStaffDelete(message: CommunityMessage) =
        _ui.update { it.copy(staffDeleting = message, actionsFor = null) }
    fun dismissStaffDelete() = _ui.update { it.copy(staffDeleting = null) }

    /** Soft delete: the message line is replaced in place. */
    fun staffDelete() {
        // The captured message supplies the body and flag that the failure path puts back.
        val message = _ui.value.staffDeleting ?: return
        _ui.update { s ->
            s.copy(staffDeleting = null).replacing(message.id) { it.copy(body = "", deleted = true) }
        }
        viewModelScope.launch {
            account.staffDeleteMessage(message.id)
                .onFailure { e ->
                    // Rollback on failure: restore the line + surface the error.
                    _ui.update { s ->
                        s.copy(error = e.userMessage(getApplication()))
                            .replacing(message.id) { it.copy(body = message.body, deleted = false) }
                    }
                }
        }
    }

    /**
     * Not optimistic. On success only the pinned strip is reloaded; the message list itself is
     * left to polling.
     */
    fun staffRestore(message: CommunityMessage) {
        _ui.update { it.copy(actionsFor = null) }
        viewModelScope.launch {
            account.staffRestoreMessage(message.id)
                .onSuccess { refreshAfterModeration() }
                .onFailure { e -> _ui.update { it.copy(error = e.userMessage(getApplication())) } }
        }
    }

    fun staffTogglePin(message: CommunityMessage) {
        // The new value is the opposite of the message's flag at tap time. A failure flips it
        // back, and success reloads the strip from the server.
        val pinned = !message.pinned
        _ui.update { s -> s.copy(actionsFor = null).replacing(message.id) { it.copy(pinned = pinned) } }
        viewModelScope.launch {
            account.staffPinMessage(message.id, pinned)
                .onSuccess { refreshAfterModeration() }
                .onFailure { e ->
                    _ui.update { s ->
                        s.copy(error = e.userMessage(getApplication()))
                            .replacing(message.id) { it.copy(pinned = !pinned) } // rollback
                    }
                }
        }
    }

    fun confirmStaffBlock(message: CommunityMessage) =
        _ui.update { it.copy(staffBlocking = message, actionsFor = null) }
    fun dismissStaffBlock() = _ui.update { it.copy(staffBlocking = null) }

    /**
     * The block targets message.author for the given number of hours; the state is not changed on
     * success.
     */
    fun staffBlock(hours: Int, reason: String?) {
        val message = _ui.value.staffBlocking ?: return
        _ui.update { it.copy(staffBlocking = null) }
        viewModelScope.launch {
            account.staffBlockMember(message.author, hours, reason)
                .onFailure { e -> _ui.update { it.copy(error = e.userMessage(getApplication())) } }
        }
    }

    /** Pin/restore change group state → refresh the strip (no full reload). */
    private fun refreshAfterModeration() {
        // Does nothing when no room is open; failures are ignored and the old strip stays.
        val roomId = _ui.value.room?.id ?: return
        viewModelScope.launch {
            account.communityPinned(roomId).onSuccess { p -> _ui.update { it.copy(pinned = p) } }
        }
    }

    fun openActions(message: CommunityMessage) {
        // Deleted lines only offer actions to mods.
        _ui.update {
            // A missing viewer state counts as not a moderator.
            val mod = it.state?.canModerate == true
            it.copy(actionsFor = if (message.deleted && !mod) null else message)
        }
    }

    fun dismissActions() = _ui.update { it.copy(actionsFor = null) }

    fun replyTo(message: CommunityMessage) =
        _ui.update { it.copy(replyingTo = message, editing = null, actionsFor = null) }

    fun cancelReply() = _ui.update { it.copy(replyingTo = null) }

    fun openReport(message: CommunityMessage) =
        _ui.update { it.copy(reporting = message, actionsFor = null) }

    fun dismissReport() = _ui.update { it.copy(reporting = null) }

    fun openReactions(message: CommunityMessage) = _ui.update { it.copy(reactionsFor = message, actionsFor = null) }
    fun dismissReactions() = _ui.update { it.copy(reactionsFor = null) }

    // --- mentions ---
    fun pickMention(name: String) {
        // Relies on the draft ending in "@query", which holds because onDraft recomputes the query
        // from the last '@' to the end. Example: "hi @an" with query "an" drops 3 characters, then
        // becomes "hi @anna ".
        _ui.update { state ->
            val query = state.mentionQuery ?: return@update state
            val head = state.draft.dropLast(query.length + 1) // drop "@query"
            state.copy(
                draft = (head + "@$name ").take(1000),
                mentionQuery = null,
                mentionSuggestions = emptyList(),
            )
        }
    }

    /** Tap a pinned strip / reply preview → scroll to + highlight the message. */
    fun jumpTo(messageId: String) {
        // Only loaded messages can be highlighted; an id outside the loaded pages is ignored.
        val exists = _ui.value.messages.any { it.id == messageId }
        if (exists) _ui.update { it.copy(highlightId = messageId, actionsFor = null) }
    }

    fun clearHighlight() = _ui.update { it.copy(highlightId = null) }

    /**
     * Records that the screen has acted on the unread anchor set by loadFirstPage.
     */
    fun markAnchored() = _ui.update { it.copy(anchored = true) }

    fun dismissError() = _ui.update { it.copy(error = null) }

    override fun onCleared() {
        stopPolling()
        super.onCleared()
    }

    // --- internals ---

    /** Id of the oldest message from someone else newer than the read marker. */
    private fun firstUnread(messages: List<CommunityMessage>, lastReadAt: String?): String? {
        // Messages are taken oldest first, so the first match is the oldest unread one. A time
        // that epochMillis cannot parse counts as 0 and never passes the marker.
        val marker = Formatters.epochMillis(lastReadAt) ?: return null
        return messages.firstOrNull { !it.isMine && (Formatters.epochMillis(it.createdAt) ?: 0L) > marker }?.id
    }

    private companion object {
        /**
         * Wait between the end of one tick and the start of the next, not a fixed schedule.
         */
        const val POLL_INTERVAL_MS = 4_000L
        const val LOCAL_PREFIX = "local:"
    }
}
