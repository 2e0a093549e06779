package com.alsarix.client.ui.community

import com.alsarix.client.data.model.CommunityMessage
import com.alsarix.client.data.model.CommunityPost
import com.alsarix.client.data.model.CommunityRoom
import com.alsarix.client.data.model.CommunityState
import com.alsarix.client.data.model.SendState
import com.alsarix.client.util.Formatters

/** State of one open room: the thread (or channel posts), the composer and the open dialogs. */
data class ChatUiState(
    val room: CommunityRoom? = null,
    val state: CommunityState? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val messages: List<CommunityMessage> = emptyList(),
    val posts: List<CommunityPost> = emptyList(),
    /** Older pages exist before the first loaded message. */
    val hasMore: Boolean = false,
    val isLoadingOlder: Boolean = false,
    val pinned: CommunityMessage? = null,
    /** Messages hidden or pinned on this device only (ids). */
    val hiddenIds: Set<String> = emptySet(),
    val myPinnedIds: Set<String> = emptySet(),
    val reactionPalette: List<String> = emptyList(),
    /** Messages from others that arrived while the viewer was scrolled away from the bottom. */
    val missedCount: Int = 0,
    val draft: String = "",
    val editing: CommunityMessage? = null,
    val replyingTo: CommunityMessage? = null,
    val mentionQuery: String? = null,
    val mentionSuggestions: List<String> = emptyList(),
    val actionsFor: CommunityMessage? = null,
    val reactionsFor: CommunityMessage? = null,
    val confirmingDelete: CommunityMessage? = null,
    val reporting: CommunityMessage? = null,
    val staffDeleting: CommunityMessage? = null,
    val staffBlocking: CommunityMessage? = null,
    val highlightId: String? = null,
    /** First unread message from someone else, where the room opens; set with the first page. */
    val unreadAnchorId: String? = null,
    val anchorPending: Boolean = false,
    val anchored: Boolean = false,
    val onlineUsers: Set<String> = emptySet(),
    val typingUsers: Set<String> = emptySet(),
) {
    /** The thread without the messages hidden for me. */
    val shownMessages: List<CommunityMessage> get() = messages.filterNot { it.id in hiddenIds }

    val myPinned: List<CommunityMessage> get() = messages.filter { it.id in myPinnedIds }

    /**
     * Seconds until slow mode lets the viewer write again: the room's interval counted from the
     * viewer's last message in the loaded thread. Staff are not slowed.
     */
    private fun slowModeLeft(): Int {
        val seconds = room?.slowModeSeconds ?: 0
        if (seconds <= 0 || state?.canModerate == true) return 0
        val last = messages.lastOrNull { it.isMine && it.sendState != SendState.FAILED }
            ?.let { Formatters.epochMillis(it.createdAt) } ?: return 0
        val left = last + seconds * 1000L - System.currentTimeMillis()
        return if (left > 0) ((left + 999) / 1000).toInt() else 0
    }

    /** A new message can go: text typed, the room writable, no posting block, slow mode over. */
    val canSend: Boolean
        get() = draft.isNotBlank() && room?.canWrite == true && state?.blocked != true &&
            state?.postingBlocked != true && slowModeLeft() == 0

    /** Names seen in the loaded thread, other than mine and the latest first, for @-suggestions. */
    fun knownNames(): List<String> =
        messages.asReversed().filter { !it.isMine && it.author.isNotBlank() }.map { it.author }.distinct()

    /** Known names that [body] mentions as "@name". */
    fun mentionsIn(body: String): List<String> {
        val names = knownNames()
        return names.filter { mentionedIn(body, it, names) }
    }

    /** [name] appears as "@name" somewhere that is not the start of a longer known name. */
    private fun mentionedIn(body: String, name: String, names: List<String>): Boolean {
        var i = body.indexOf("@$name", ignoreCase = true)
        while (i >= 0) {
            val longer = names.any { it.length > name.length && body.startsWith("@$it", i, ignoreCase = true) }
            if (!longer) return true
            i = body.indexOf("@$name", i + 1, ignoreCase = true)
        }
        return false
    }
}
