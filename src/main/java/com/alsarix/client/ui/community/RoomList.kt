/*
 * Builds the community home screen as one lazy column: fixed header entries for sorting, mentions,
 * online members and games, then one entry per visible room. RoomList keeps no state. It reads
 * CommunityUiState and reports each tap back through the callbacks it was given, such as opening,
 * muting or moving a room, changing the sort or starting a game. The other public composables here
 * are the pieces those entries draw, and CountBadge is shared by the mentions card and the room
 * rows.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BlurOn
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Spellcheck
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alsarix.client.R
import com.alsarix.client.data.local.RoomSort
import com.alsarix.client.data.model.CommunityRoom
import com.alsarix.client.data.model.OnlineMember
import com.alsarix.client.data.model.OnlinePresence
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.EmptyState
import com.alsarix.client.ui.components.parseHexColor
import com.alsarix.client.ui.navigation.badgeLabel
import com.alsarix.client.util.Formatters

/**
 * The room list: sort bar, mentions, who is online, the games shelf, then the rooms in the chosen
 * order. Each entry is one of the list's item pieces (SortItem, MentionsItem, OnlineItem, GamesItem,
 * RoomListItem).
 */
@Composable
fun RoomList(
    ui: CommunityUiState,
    onOpenRoom: (CommunityRoom) -> Unit,
    onToggleMute: (String) -> Unit,
    onSetSort: (RoomSort) -> Unit,
    onMove: (String, Int) -> Unit,
    onOpenSettings: () -> Unit,
    onPlayGame: (String) -> Unit,
) {
    // Read once per composition; the same list feeds the empty check, the item count, the keys and
    // the item content, so they all see one set of rooms.
    val rooms: List<CommunityRoom> = ui.visibleRooms
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The four header entries have fixed string keys and are always added, even when there are
        // no rooms.
        item(key = "sort") { SortItem(ui, onSetSort, onOpenSettings)(this) }
        item(key = "mentions") { MentionsItem(ui, onOpenRoom)(this) }
        item(key = "online") { OnlineItem(ui)(this) }
        item(key = "games") { GamesItem(onPlayGame)(this) }
        // The empty message is its own entry and is added only when there are no rooms; the items
        // call below then adds nothing, since its count is zero.
        if (rooms.isEmpty()) {
            item(key = "empty") {
                EmptyState(
                    Icons.Filled.Forum,
                    stringResource(R.string.community_rooms_empty_title),
                    stringResource(R.string.community_rooms_empty),
                )
            }
        }
        // The key lambda builds "room:" plus the room id, which keeps room keys apart from the
        // fixed header keys and lets a row keep its place when the order changes. Room ids must be
        // unique within the list, as lazy keys must be.
        items(
            rooms.size,
            key = RoomListKey({ _, room -> "room:" + (room as CommunityRoom).id }, rooms),
            contentType = RoomListDefaultContentType(rooms),
        ) { index -> RoomListItem(rooms, ui, rooms, onOpenRoom, onToggleMute, onMove)(this, index) }
    }
}

/**
 * Every sort the bar offers, in display order, each paired with the string resource of its label;
 * the pill keys come from the RoomSort in each pair.
 */
private val Sorts = listOf(
    RoomSort.DEFAULT to R.string.community_sort_default,
    RoomSort.UNREAD to R.string.community_sort_unread,
    RoomSort.RECENT to R.string.community_sort_recent,
    RoomSort.MANUAL to R.string.community_sort_manual,
)

/** Sort pills for the room list, and the community settings button. */
@Composable
fun SortBar(current: RoomSort, onSort: (RoomSort) -> Unit, onSettings: () -> Unit) {
    // The pills scroll sideways in the weighted space, while the settings button keeps its own
    // width at the end.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        LazyRow(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The pill content receives current and onSort; the bar itself holds no selection.
            items(
                Sorts.size,
                key = SortItemKey(Sorts) { (it as Pair<*, *>).first!! },
                contentType = SortItemContentType(Sorts, SortItemDefaultContentType),
                itemContent = SortItemContent(Sorts, current, onSort),
            )
        }
        IconButton(onClick = onSettings) {
            Icon(Icons.Filled.Settings, stringResource(R.string.community_settings))
        }
    }
}

/** Mentions of me and replies to me; a tap opens the room the mention is in. */
@Composable
fun MentionsCard(ui: CommunityUiState, onOpen: (CommunityRoom) -> Unit) {
    AppCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.community_mentions_title),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // The badge appears only when there are unread mentions; a count of zero shows
            // nothing.
            if (ui.unreadMentions > 0) CountBadge(ui.unreadMentions)
        }
        // With no mentions a short placeholder is shown instead, and the loop below then draws
        // nothing.
        if (ui.mentions.isEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text(
                stringResource(R.string.community_mentions_empty),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Only the first three mentions are shown. Each one looks up its room in ui.rooms by id;
        // when no room matches, the entry is still drawn, but tapping it does nothing.
        ui.mentions.take(3).forEach { mention ->
            val room = ui.rooms.firstOrNull { it.id == mention.roomId }
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(enabled = room != null) { room?.let(onOpen) },
            ) {
                // A kind of "REPLY" picks the replied wording and any other kind picks the named
                // wording, followed by " · " and the room title. Unread mentions are drawn in
                // bold.
                Text(
                    stringResource(
                        if (mention.kind == "REPLY") R.string.community_mention_replied else R.string.community_mention_named,
                        mention.author,
                    ) + " · " + mention.roomTitle,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = if (mention.read) FontWeight.Normal else FontWeight.Bold,
                )
                Text(
                    mention.body,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Who is online now: the count and their avatars; hidden when presence is not shown. */
@Composable
fun OnlineStrip(presence: OnlinePresence) {
    // When presence is hidden the function returns before drawing anything, so the strip takes no
    // space.
    if (!presence.visible) return
    // Members are passed on as a List<Any>, and the key lambda casts each one back to OnlineMember
    // to read its name.
    val members: List<Any> = presence.members
    Column(Modifier.fillMaxWidth()) {
        // The number comes from presence.count, not from members.size, so the heading and the
        // avatar row are counted separately.
        Text(
            stringResource(R.string.community_online_count, Formatters.count(presence.count)),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(6.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Avatars are keyed by member name, so names must be unique within members, as lazy
            // keys must be.
            items(
                members.size,
                key = OnlineStripKey({ (it as OnlineMember).name }, members),
                contentType = OnlineStripContentType(OnlineStripDefaultContentType, members),
            ) { index -> OnlineStripItem(members)(this, index) }
        }
    }
}

/**
 * Eight games in a fixed order, each giving a label resource, icon, accent colour, cost and route.
 * The first four have routes and can be opened; the last four have a null route and show as coming
 * soon.
 */
private val Shelf = listOf(
    ShelfGame(R.string.game_ludo_title, Icons.Filled.Casino, Color(0xFF3B82F6), 0, "ludo"),
    ShelfGame(R.string.word_title, Icons.Filled.Spellcheck, Color(0xFF10B981), 0, "word"),
    ShelfGame(R.string.plinko_title, Icons.Filled.BlurOn, Color(0xFFF59E0B), 1, "plinko"),
    ShelfGame(R.string.crash_title, Icons.Filled.RocketLaunch, Color(0xFFEF4444), 1, "crash"),
    ShelfGame(R.string.game_xo, Icons.Filled.GridOn, Color(0xFF8B5CF6), 0, null),
    ShelfGame(R.string.game_quiz, Icons.Filled.Quiz, Color(0xFF06B6D4), 0, null),
    ShelfGame(R.string.game_chess, Icons.Filled.Extension, Color(0xFF64748B), 0, null),
    ShelfGame(R.string.game_dice, Icons.Filled.SportsEsports, Color(0xFFD97706), 0, null),
)

/** The mini-games; a game with a route opens it, the others are marked as coming soon. */
@Composable
fun GamesShelf(onPlayGame: (String) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.games_title), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        Text(
            stringResource(R.string.games_subtitle),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The shelf is a fixed list, so tiles are placed by index without keys.
            items(Shelf.size) { index ->
                val game = Shelf[index]
                // A tile without a route is still drawn but cannot be tapped, and a tap passes the
                // route string, not the game, to onPlayGame.
                Column(
                    Modifier
                        .width(96.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(game.accent.copy(alpha = 0.12f))
                        .clickable(enabled = game.route != null) { game.route?.let(onPlayGame) }
                        .padding(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(game.icon, contentDescription = null, tint = game.accent, modifier = Modifier.size(28.dp))
                    Spacer(Modifier.height(4.dp))
                    Text(stringResource(game.label), style = MaterialTheme.typography.labelMedium, maxLines = 1)
                    Text(
                        stringResource(
                            when {
                                // The route is checked first, so an unplayable game reads as
                                // coming soon whatever its cost. Example: plinko has route
                                // "plinko" and cost 1, so it reads as costing points, while ludo
                                // with cost 0 reads as free.
                                game.route == null -> R.string.games_soon
                                game.cost == 0 -> R.string.game_free
                                else -> R.string.game_with_points
                            },
                        ),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/** One room: title, last message, unread count, VIP and lock marks, mute, and move buttons in manual order. */
@Composable
fun RoomRow(
    room: CommunityRoom,
    manualOrder: Boolean,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onOpen: () -> Unit,
    onToggleMute: () -> Unit,
    onMove: (Int) -> Unit,
) {
    // The room colour is parsed with the theme primary passed alongside it; the result tints the
    // icon circle and the VIP mark.
    val tint = parseHexColor(room.color, MaterialTheme.colorScheme.primary)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
            .clickable(onClick = onOpen)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(40.dp).clip(CircleShape).background(tint.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center,
        ) {
            // Channels get the announcement icon and other rooms the chat icon; the icon is
            // decorative, so it has no description.
            Icon(if (room.isChannel) Icons.Filled.Campaign else Icons.Filled.Forum, null, tint = tint, modifier = Modifier.size(22.dp))
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank title falls back to the untitled string. The weight without fill lets
                // the title shrink and ellipsize, so the VIP and lock marks after it stay visible.
                Text(
                    room.title.ifBlank { stringResource(R.string.community_room_untitled) },
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                if (room.vipOnly) {
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Filled.WorkspacePremium, stringResource(R.string.community_vip_only), tint = tint, modifier = Modifier.size(14.dp))
                }
                if (room.locked) {
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Filled.Lock, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(14.dp))
                }
            }
            val preview = room.lastMessage
            // Muting hides the preview first. Otherwise a missing preview shows the no-preview
            // text, a null or blank author shows the body alone, and any other author is put in
            // front. Example: author "A" with body "hi" gives "A: hi".
            Text(
                when {
                    room.muted -> stringResource(R.string.community_muted)
                    preview == null -> stringResource(R.string.community_room_no_preview)
                    preview.author.isNullOrBlank() -> preview.body
                    else -> "${preview.author}: ${preview.body}"
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Zero or negative unread counts show no badge.
        if (room.unread > 0) CountBadge(room.unread)
        // The button only reports the tap; the icon changes once the caller updates the room.
        IconButton(onClick = onToggleMute) { RoomMuteIcon(room) }
        // Move buttons exist only in manual order. Up sends -1 and down sends 1 to onMove, and
        // whether each button is enabled comes from canMoveUp and canMoveDown as set by the
        // caller.
        if (manualOrder) {
            IconButton(onClick = { onMove(-1) }, enabled = canMoveUp) {
                Icon(Icons.Filled.KeyboardArrowUp, stringResource(R.string.community_move_up))
            }
            IconButton(onClick = { onMove(1) }, enabled = canMoveDown) {
                Icon(Icons.Filled.KeyboardArrowDown, stringResource(R.string.community_move_down))
            }
        }
    }
}

/**
 * A small filled pill holding the text badgeLabel gives for the count, used for unread rooms and
 * unread mentions.
 */
@Composable
private fun CountBadge(count: Int) {
    Text(
        badgeLabel(count),
        modifier = Modifier
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.primary)
            .padding(horizontal = 7.dp, vertical = 1.dp),
        color = MaterialTheme.colorScheme.onPrimary,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
    )
}
