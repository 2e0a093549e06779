/*
 * Renders one community room: a header, then a spinner while loading, a locked notice, a channel's
 * post list or a chat with its bottom bar. State comes from ChatViewModel's ui flow. The screen
 * calls open when the room id changes and stopPolling when it leaves, and it passes every user
 * action back to the model as a call. In the chat list, item 0 is a fixed history header, so list
 * positions are message indices plus one. Several effects work on the shared list state: anchor
 * once on entry, follow new messages, page older ones near the top, and jump to a highlighted
 * message.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.outlined.PushPin as OutlinedPushPin
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.CommunityMessage
import com.alsarix.client.data.model.CommunityPost
import com.alsarix.client.data.model.CommunityRoom
import com.alsarix.client.data.model.CommunityState
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.EmptyState
import com.alsarix.client.ui.components.parseHexColor
import com.alsarix.client.ui.navigation.badgeLabel
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters
import kotlinx.coroutines.delay

private const val FOLLOW_THRESHOLD = 3

/**
 * One room: header, then chat (or a broadcast post stream for a channel).
 */
@Composable
fun RoomScreen(
    room: CommunityRoom,
    state: CommunityState,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onSupport: () -> Unit,
    model: ChatViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // Collected with the lifecycle, so updates are only gathered while the screen is at least
    // started; every branch below reads from this one snapshot.
    val ui by model.ui.collectAsStateWithLifecycle()

    // Keyed on room.id: a different room reopens the model, and leaving or switching rooms stops
    // polling through onDispose.
    LaunchedEffect(room.id) { model.open(room, state) }
    // Fires on leaving the screen and also before the effect restarts for a new room id, so the
    // old room's polling is stopped before the new one runs.
    DisposableEffect(room.id) { onDispose { model.stopPolling() } }

    // imePadding lifts the whole column, including the composer at its bottom, above the on-screen
    // keyboard.
    Column(Modifier.fillMaxSize().imePadding()) {
        RoomHeader(room, onBack)
        // Order matters: isLoading is checked first, so even a locked room or a channel shows the
        // spinner until loading ends, and only then does locked win over channel.
        when {
            ui.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            room.locked -> LockedRoom()
            room.isChannel -> ChannelBody(ui)
            else -> ChatBody(ui, model, state, onOpenProfile, onSupport)
        }
    }
    // Called after the Column rather than inside a branch, so dialogs are composed whatever the
    // body shows, including while loading.
    Dialogs(ui, model, onOpenProfile)
}

@Composable
private fun RoomHeader(room: CommunityRoom, onBack: () -> Unit) {
    // The room's color string is parsed with the theme primary passed as the fallback; the result
    // tints the title, the VIP icon and the divider.
    val tint = parseHexColor(room.color, MaterialTheme.colorScheme.primary)
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.96f))
                .padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back))
            }
            // weight(1f) gives the title block all leftover width, so the VIP icon and spacer stay
            // at the end and long titles ellipsize instead.
            Column(Modifier.weight(1f)) {
                Text(
                    room.title,
                    color = tint,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A null subtitle skips the second line entirely, leaving a single-line header.
                subtitleFor(room)?.let { line ->
                    Text(
                        line,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The VIP mark has no content description, so it is purely visual.
            if (room.vipOnly) {
                Icon(
                    Icons.Filled.WorkspacePremium,
                    contentDescription = null,
                    tint = tint,
                    modifier = Modifier.size(18.dp).padding(end = 4.dp),
                )
            }
            Spacer(Modifier.width(8.dp))
        }
        HorizontalDivider(color = tint.copy(alpha = 0.35f))
    }
}

@Composable
private fun subtitleFor(room: CommunityRoom): String? = when {
    room.isLocked -> stringResource(R.string.community_room_read_only)
    room.slowModeSeconds > 0 -> stringResource(
        R.string.community_room_slow_mode, Formatters.duration(room.slowModeSeconds * 1000L),
    )
    else -> room.description
}

@Composable
private fun LockedRoom() {
    // Takes the full remaining area and centers the notice, so no composer or bar is shown for a
    // locked room.
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        EmptyState(
            Icons.Filled.Lock,
            stringResource(R.string.community_room_locked),
            stringResource(R.string.community_room_locked_hint),
        )
    }
}

// region Chat

@Composable
private fun ColumnScope.ChatBody(
    state: ChatUiState,
    model: ChatViewModel,
    community: CommunityState,
    onOpenProfile: (String) -> Unit,
    onSupport: () -> Unit,
) {
    // Shared by the anchor, follow, paging and jump effects below; all of them address positions
    // in this list, where the header occupies index 0.
    val list = rememberLazyListState()
    // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
    // frame. With 50 messages there are 51 items, so this is true once the last visible index is
    // 47 or more. An empty layout gives last = 0 and total 0, so it counts as near the bottom.
    val nearBottom by remember {
        derivedStateOf {
            val visible = list.layoutInfo.visibleItemsInfo
            val last = visible.lastOrNull()?.index ?: 0
            last >= list.layoutInfo.totalItemsCount - 4
        }
    }

    // One-shot entry anchor: first unread message, else the newest one.
    LaunchedEffect(state.anchorPending, state.shownMessages.size) {
        // The keys rerun this effect as messages arrive and unread state resolves. The anchored
        // guard and markAnchored below make it scroll only once per anchoring. Nothing happens
        // until there is at least one message.
        if (state.anchored || !state.anchorPending || state.shownMessages.isEmpty()) return@LaunchedEffect
        val anchor = state.unreadAnchorId
        // indexOfFirst returns -1 when the id is missing, and a null anchor also maps to -1; both
        // cases fall through to the newest message below.
        val index = anchor?.let { id -> state.shownMessages.indexOfFirst { it.id == id } }
            ?: -1
        // If unreadAnchorId is null or not among shownMessages, this falls back to the newest
        // message.
        list.scrollToItem((if (index >= 0) index else state.shownMessages.lastIndex) + 1)
        // Called only after the scroll completes; if the effect is cancelled mid-scroll by a key
        // change, anchoring is not marked and the next run tries again.
        model.markAnchored()
    }

    // Follow mode on receive.
    LaunchedEffect(state.shownMessages.size) {
        // Before anchoring, new messages must not pull the list, or the entry position would be
        // lost.
        if (!state.anchored) return@LaunchedEffect
        // Follows only when the reader was already near the bottom; someone reading history is
        // left in place.
        if (state.shownMessages.isNotEmpty() && nearBottom) {
            list.animateScrollToItem(state.shownMessages.lastIndex)
        }
    }
    // Runs on first composition and on every flip, so the model always knows whether the reader
    // sits near the bottom.
    LaunchedEffect(nearBottom) { model.onScrollPosition(nearBottom) }

    // Lazy paging near the top of the list. The effect outlives recompositions, so it reads the
    // latest state rather than the one it started with.
    val latest by rememberUpdatedState(state)
    // Keyed on the list state object, so one collector lives for the whole chat body and is not
    // restarted by recomposition.
    LaunchedEffect(list) {
        // snapshotFlow emits only when the first visible index changes. Resting at the top calls
        // loadOlder once until the index moves. The anchored check keeps the initial position 0
        // before anchoring from triggering a page load. Index 2 or less means the header or one of
        // the first two messages is at the top.
        snapshotFlow { list.firstVisibleItemIndex }.collect { index ->
            if (latest.anchored && index <= 2) model.loadOlder()
        }
    }

    // Reply jump + transient flash.
    LaunchedEffect(state.highlightId) {
        // A null id ends the effect, so clearing the highlight itself restarts this effect
        // harmlessly.
        val id = state.highlightId ?: return@LaunchedEffect
        val index = state.shownMessages.indexOfFirst { it.id == id }
        // The +1 is the header offset. An id not among shown messages skips the scroll, but the
        // flash still times out and clears.
        if (index >= 0) list.animateScrollToItem(index + 1)
        // If highlightId changes during this wait, the effect is cancelled and restarted, so the
        // earlier id's clearHighlight never runs.
        delay(1200)
        model.clearHighlight()
    }

    // Sits above the list; tapping jumps through the model to the pinned message's id.
    state.pinned?.let { pinned ->
        PinnedBar(pinned, onClick = { model.jumpTo(pinned.id) })
    }
    // Shows the last entry of myPinned and passes the total count; an empty list shows no bar.
    state.myPinned.lastOrNull()?.let { mine ->
        MyPinsBar(mine, state.myPinned.size, onClick = { model.jumpTo(mine.id) })
    }

    // weight(1f) needs the ColumnScope receiver and makes the list fill the space between the bars
    // above and the bottom bar.
    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The empty notice is drawn beneath the list in the same Box, and the list is still
        // composed, so the header item and scroll state stay alive.
        if (state.shownMessages.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                Text(
                    stringResource(R.string.community_room_empty_chat),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        LazyColumn(
            state = list,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The fixed-key header that all the +1 offsets in this file account for; it also hosts
            // the older-page spinner.
            item(key = "history-head") {
                Column(
                    Modifier.fillMaxWidth().padding(bottom = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    if (state.isLoadingOlder) CircularProgressIndicator(Modifier.size(18.dp))
                }
            }
            // Keying by message id keeps each item's identity when older pages are prepended.
            // Compose requires these keys to be unique within the list.
            itemsIndexed(
                state.shownMessages,
                key = { _, m -> m.id },
            ) { index, message ->
                // The author's tier on the community's rank ladder gives the rank chip and ring.
                val tier = community.rankTiers.getOrNull(message.authorRank)
                // A day's first message opens with its date, the first unread one with the unread line.
                val day = dayOf(message)
                Column {
                    // A separator appears when this message's day differs from the previous one's.
                    // For index 0 the previous is null, so the first dated message always gets
                    // one. A message whose day can't be derived gets none.
                    if (day != null && day != state.shownMessages.getOrNull(index - 1)?.let(::dayOf)) DaySeparator(day)
                    // The unread line goes above exactly the message chosen as the entry anchor.
                    if (message.id == state.unreadAnchorId) UnreadSeparator()
                    MessageBubble(
                        message = message,
                        rankKey = tier?.key,
                        rankLabel = tier?.label,
                        rankColor = tier?.color,
                        tierCount = community.rankTiers.size,
                        isHighlighted = message.id == state.highlightId,
                        onTap = { model.openActions(message) },
                        onOpenProfile = { onOpenProfile(message.author) },
                        onQuoteTap = model::jumpTo,
                        onReact = { emoji -> model.react(message, emoji) },
                        onRetry = { model.retry(message) },
                        onDiscard = { model.discard(message) },
                    )
                }
            }
        }
        // Hidden when near the bottom or when there is nothing to jump to; last() is only reached
        // with a non-empty list.
        if (!nearBottom && state.shownMessages.isNotEmpty()) {
            JumpToBottom(
                missed = state.missedCount,
                modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                onClick = { model.jumpTo(state.shownMessages.last().id) },
            )
        }
    }

    // Placed between the list and the bottom bar; dismissing goes back to the model.
    state.error?.let { ErrorBar(it, model::dismissError) }

    when {
        // A blocked account sees the blocked bar even in rooms it could otherwise write in.
        community.blocked -> BlockedBar(
            community.blockReason,
            community.blockedUntil,
            onSupport,
        )
        // A null room or a canWrite other than true falls to ClosedBar, which shows the read-only
        // text only when isLocked is true.
        state.room?.canWrite == true -> Composer(state, model)
        else -> ClosedBar(state.room?.isLocked == true)
    }
}

/** The local date [message] was sent on, as its day separator reads. */
private fun dayOf(message: CommunityMessage): String? =
    Formatters.epochMillis(message.createdAt)?.let { Formatters.expiry(it / 1000) }

@Composable
private fun PinnedBar(message: CommunityMessage, onClick: () -> Unit) {
    // IntrinsicSize.Min sizes the row to its content, so the 3 dp accent strip filling its height
    // matches the text column exactly.
    Row(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.09f))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .width(3.dp)
                .fillMaxHeight()
                .clip(RoundedCornerShape(2.dp))
                .background(MaterialTheme.colorScheme.primary),
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Filled.PushPin,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(11.dp),
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    stringResource(R.string.community_pinned_message),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Text(
                message.body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun MyPinsBar(message: CommunityMessage, count: Int, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Outlined.OutlinedPushPin,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(12.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(
            stringResource(R.string.community_my_pins),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
        // The count appears only for two or more pins; a single pin shows just the label and its
        // text.
        if (count > 1) {
            Spacer(Modifier.width(4.dp))
            Text(
                Formatters.count(count),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.width(10.dp))
        Text(
            message.body,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun JumpToBottom(missed: Int, modifier: Modifier, onClick: () -> Unit) {
    // TopEnd alignment places the missed-count badge over the button's upper corner.
    Box(modifier, contentAlignment = Alignment.TopEnd) {
        FloatingActionButton(
            onClick = onClick,
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier.size(44.dp),
        ) { Icon(Icons.Filled.ArrowDownward, stringResource(R.string.community_room_jump_to_bottom)) }
        // No badge when nothing was missed; badgeLabel formats the number shown.
        if (missed > 0) {
            Box(
                Modifier
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary)
                    .padding(horizontal = 6.dp, vertical = 1.dp),
            ) {
                Text(
                    badgeLabel(missed),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

@Composable
private fun ErrorBar(message: String, onDismiss: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(danger.copy(alpha = 0.1f))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            message,
            color = danger,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.weight(1f),
        )
        TextButton(onClick = onDismiss) {
            Text(stringResource(R.string.community_notice_dismiss))
        }
    }
}

@Composable
private fun BlockedBar(reason: String?, until: String?, onSupport: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(danger.copy(alpha = 0.1f))
            .padding(16.dp),
    ) {
        Text(
            stringResource(R.string.community_blocked_title),
            color = danger,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        // A null or whitespace-only reason shows nothing, not even the spacer.
        reason?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(4.dp))
            Text(it, style = MaterialTheme.typography.bodySmall)
        }
        // Three cases: a parseable until shows the end time; a null until means a permanent block;
        // an until that is present but fails to format shows no time line at all.
        val formatted = Formatters.isoDateTime(until)
        when {
            formatted != null -> {
                Spacer(Modifier.height(4.dp))
                Text(
                    stringResource(R.string.community_blocked_until, formatted),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            until == null -> {
                Spacer(Modifier.height(4.dp))
                Text(
                    stringResource(R.string.community_blocked_permanent),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        OutlinedButton(onClick = onSupport) {
            Text(stringResource(R.string.community_contact_support))
        }
    }
}

@Composable
private fun ClosedBar(readOnly: Boolean) {
    // readOnly picks the read-only text; otherwise the generic closed-chat text is shown.
    Text(
        stringResource(
            if (readOnly) R.string.community_room_read_only else R.string.community_chat_closed,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

// endregion

// region Channel

@Composable
private fun ChannelBody(state: ChatUiState) {
    // With no posts the empty state replaces the list, and the early return skips composing it.
    if (state.posts.isEmpty()) {
        Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            EmptyState(
                Icons.Filled.PushPin,
                stringResource(R.string.community_channel_empty_title),
                stringResource(R.string.community_channel_empty),
            )
        }
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keys are post ids, so they must be unique within the posts list.
        itemsIndexed(
            state.posts,
            key = { _, post -> post.id },
        ) { index, post -> PostBubble(state.posts, index, post) }
    }
}

/** One channel post: pinned and VIP-only marks, the text and its time. */
@Composable
private fun PostBubble(posts: List<CommunityPost>, index: Int, post: CommunityPost) {
    // A createdAt that fails to format gives null, and the time line below is then omitted.
    val time = Formatters.isoDateTime(post.createdAt)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f))
            .padding(14.dp),
    ) {
        // The mark row and its 6 dp gap exist only when at least one flag is set; with both set,
        // the pinned mark comes first, followed by an 8 dp gap.
        if (post.isPinned || post.vipOnly) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (post.isPinned) {
                    Icon(Icons.Filled.PushPin, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(12.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(
                        stringResource(R.string.community_pinned),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Spacer(Modifier.width(8.dp))
                }
                if (post.vipOnly) {
                    Icon(Icons.Filled.WorkspacePremium, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(12.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(
                        stringResource(R.string.community_vip_only),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
        }
        Text(post.body, style = MaterialTheme.typography.bodyMedium)
        if (time != null) {
            Spacer(Modifier.height(4.dp))
            Text(
                time,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

// endregion
