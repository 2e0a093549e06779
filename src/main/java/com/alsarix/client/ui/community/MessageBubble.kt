/*
 * Draws one row of the community chat, plus the reaction chips, quoted-reply strip and separators
 * that appear around messages. MessageBubble picks colours from the send state and from whether
 * the message is the user's own. For other members it lays out an avatar and an author line first,
 * then a clipped bubble holding an optional skin layer, the quote, the body and Footer. Reactions
 * and the retry/discard row go under the bubble. Callbacks are handed straight down to the pieces
 * that fire them. The only state kept here is the highlight animation, and Footer shows exactly
 * one indicator chosen by the send state.
 */
package com.alsarix.client.ui.community

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alsarix.client.R
import com.alsarix.client.data.model.CommunityMessage
import com.alsarix.client.data.model.MessageReaction
import com.alsarix.client.data.model.ReplyPreview
import com.alsarix.client.data.model.SendState
import com.alsarix.client.ui.components.CosmeticFrame
import com.alsarix.client.ui.components.CosmeticSkin
import com.alsarix.client.ui.components.FrameStyle
import com.alsarix.client.ui.components.MemberAvatar
import com.alsarix.client.ui.components.RankBadge
import com.alsarix.client.ui.components.RankedAvatar
import com.alsarix.client.ui.components.SkinStyle
import com.alsarix.client.ui.components.StaffBadge
import com.alsarix.client.ui.components.VipBadge
import com.alsarix.client.ui.components.parseHexColor
import com.alsarix.client.ui.components.rankTextColor
import com.alsarix.client.ui.theme.accent
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/**
 * One message in the scrolling list.
 *
 * Rendering order inside one bubble: quoted message → body → footer (pin
 * marker, "edited", send state or time). Reactions and the failed-send row hang
 * beneath the bubble rather than inside it.
 */
@Composable
fun MessageBubble(
    message: CommunityMessage,
    rankKey: String?,
    rankLabel: String?,
    rankColor: String?,
    tierCount: Int,
    isHighlighted: Boolean,
    onTap: () -> Unit,
    onOpenProfile: () -> Unit,
    onQuoteTap: (id: String) -> Unit,
    onReact: (emoji: String) -> Unit,
    onRetry: () -> Unit,
    onDiscard: () -> Unit
) {
    // isMine drives every per-side choice below: row alignment, whether the avatar and author line
    // appear, the bubble colour, the corner shape and the text colours.
    val isMine = message.isMine
    // The width comes from the device configuration, not from the parent layout, so the cap does
    // not shrink when the list adds its own padding.
    val screenWidth = LocalConfiguration.current.screenWidthDp
    // The bubble is capped at 76% of screen width; on a 360dp screen that gives 360 × 0.76 =
    // 273.6dp.
    val maxBubbleWidth = (screenWidth * 0.76f).dp

    // rankTint is only passed to AuthorLine, which is drawn only for other members' messages, so
    // in practice the accent fallback is the one that shows.
    val rankTint = rankTextColor(rankColor, if (isMine) MaterialTheme.colorScheme.primary else accent)
    // Own bubbles use the theme's primary container so the palette switches with
    // the app theme; theirs take the accent colour at low opacity, and a failed
    // send shows the danger colour instead.
    val bubbleColor =
        when {
            // FAILED is tested first, so a failed message takes the danger tint whether or not it
            // is the user's own.
            message.sendState == SendState.FAILED -> danger.copy(alpha = 0.14f)
            isMine -> MaterialTheme.colorScheme.primaryContainer
            else -> accent.copy(alpha = 0.14f)
        }
    // A failed send drops the author's skin so the danger tint shows.
    val skin = if (message.sendState == SendState.FAILED) null else message.authorSkin

    // The highlighted row flashes with a tint that fades out.
    val flash by animateFloatAsState(targetValue = if (isHighlighted) 1f else 0f, label = "message-highlight")

    // The full-width outer Box carries the flash, so the tint covers the whole row. Its alpha is
    // flash × 0.12, going from 0.12 while highlighted down to 0.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary.copy(alpha = flash * 0.12f))
                .padding(vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Bottom alignment keeps the avatar level with the bottom of the bubble rather than with
        // the author line above it.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            if (!isMine) {
                // The configured frame wins over the rank ring.
                val frame = message.authorFrame
                // A frame and a RankedAvatar are never drawn together; the author's frame, when
                // present, replaces the rank ring entirely.
                if (frame != null) {
                    // The 40dp frame matches the RankedAvatar size, so rows line up either way.
                    // The 33dp avatar inside leaves 3.5dp of frame on each side, and both frame
                    // colours use accent as the fallback.
                    CosmeticFrame(
                        style = FrameStyle.from(frame.style),
                        colorA = parseHexColor(frame.colorFrom, accent),
                        colorB = parseHexColor(frame.colorTo, accent),
                        frameSize = 40.dp,
                        modifier = Modifier.clickable(onClick = onOpenProfile)
                    ) {
                        MemberAvatar(
                            key = message.authorAvatar,
                            diameter = 33.dp,
                            imageUrl = message.authorAvatarUrl
                        )
                    }
                } else {
                    RankedAvatar(
                        avatarKey = message.authorAvatar,
                        avatarUrl = message.authorAvatarUrl,
                        rank = message.authorRank,
                        tierCount = tierCount,
                        hexColor = rankColor,
                        size = 40.dp,
                        onClick = onOpenProfile
                    )
                }
                // This gap separates the avatar from the bubble column and is only added when an
                // avatar was drawn.
                Spacer(Modifier.width(8.dp))
            }

            // End alignment for the user's own messages makes the reactions and the failed row
            // line up under the right edge of the bubble.
            Column(horizontalAlignment = if (isMine) Alignment.End else Alignment.Start) {
                if (!isMine) {
                    // The author line sits above the bubble, with a 2dp gap, only for other
                    // members' messages.
                    AuthorLine(message, rankTint, rankKey, rankLabel, rankColor, onOpenProfile)
                    Spacer(Modifier.height(2.dp))
                }

                // The bottom corner on the sender's side is tucked in, so our own
                // bubbles and everyone else's never read as the same shape.
                val bubbleShape =
                    RoundedCornerShape(
                        topStart = 16.dp,
                        topEnd = 16.dp,
                        bottomEnd = if (isMine) 4.dp else 16.dp,
                        bottomStart = if (isMine) 16.dp else 4.dp
                    )

                // Clipping to bubbleShape keeps the skin, its shade and the tap ripple inside the
                // rounded corners; widthIn applies the 76% cap.
                Box(
                    modifier =
                        Modifier
                            .widthIn(max = maxBubbleWidth)
                            .clip(bubbleShape)
                ) {
                    // Their skin sits under the text and the footer alike.
                    skin?.let { cosmetic ->
                        CosmeticSkin(
                            style = SkinStyle.from(cosmetic.style),
                            primary = parseHexColor(cosmetic.colorFrom, accent),
                            secondary = parseHexColor(cosmetic.colorTo, accent),
                            modifier = Modifier.matchParentSize()
                        )
                        // A shade over the skin so the words read on any of the
                        // backgrounds, without each one having to draw its own
                        // contrast.
                        Box(
                            Modifier
                                .matchParentSize()
                                .background(Color.Black.copy(alpha = 0.42f))
                        )
                    }

                    // The plain background is skipped when a skin is drawn, since the skin and
                    // shade already fill the Box. The click is placed before the padding, so the
                    // padded area responds to taps too.
                    Column(
                        modifier =
                            Modifier
                                .then(if (skin == null) Modifier.background(bubbleColor) else Modifier)
                                .clickable(onClick = onTap)
                                .padding(horizontal = 14.dp, vertical = 10.dp)
                    ) {
                        // Tapping the quote reports the quoted message's id, not this message's,
                        // so the caller can jump to the original.
                        message.replyTo?.let { quote ->
                            QuotedMessage(reply = quote, isMine = isMine, onTap = { onQuoteTap(quote.id) })
                        }
                    // White text is used over the darkened skin; otherwise the text takes the
                    // on-colour that pairs with the bubble's background.
                    Text(
                        text = message.body,
                        color =
                            when {
                                skin != null -> Color.White
                                isMine -> MaterialTheme.colorScheme.onPrimaryContainer
                                else -> MaterialTheme.colorScheme.onSurface
                            },
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The footer is told whether a skin is showing so its tint matches the body
                    // text.
                    Footer(message, skin != null)
                }
                }

                // The 3dp spacer is added only alongside reactions, so a message without any
                // leaves no gap.
                if (message.reactions.isNotEmpty()) {
                    Spacer(Modifier.height(3.dp))
                    ReactionRow(message.reactions, onReact)
                }

                // Retry and discard appear under the bubble for any FAILED message. Acting on them
                // is left to the caller's callbacks.
                if (message.sendState == SendState.FAILED) {
                    FailedRow(onRetry = onRetry, onDiscard = onDiscard)
                }
            }
        }
    }
}

/**
 * "name + staff + VIP + rank", the chips drawn above another member's bubble.
 * The rank chip shows only when [rankLabel] is set and not blank.
 */
@Composable
private fun AuthorLine(
    message: CommunityMessage,
    rankTint: Color,
    rankKey: String?,
    rankLabel: String?,
    rankColor: String?,
    onAuthorTap: () -> Unit
) {
    // Each optional chip adds its own 4dp spacer before it, so the row never ends in a stray gap.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The name is clipped before clickable, so the tap ripple stays within the 6dp rounded
        // shape around it.
        Text(
            text = message.author,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            color = rankTint,
            modifier =
                Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable(onClick = onAuthorTap)
                    .padding(horizontal = 4.dp, vertical = 2.dp)
        )
        // The staff chip follows authorStaff, and the staff role is passed through to it.
        if (message.authorStaff) {
            Spacer(Modifier.width(4.dp))
            StaffBadge(staffRole = message.authorStaffRole, compact = true)
        }
        if (message.authorVip) {
            Spacer(Modifier.width(4.dp))
            VipBadge(compact = true)
        }
        // A null, empty or whitespace-only label hides the rank chip entirely, even when rankKey
        // and rankColor are set.
        if (!rankLabel.isNullOrBlank()) {
            Spacer(Modifier.width(4.dp))
            RankBadge(label = rankLabel, hex = rankColor, tier = rankKey, compact = true)
        }
    }
}

// ---------------------------------------------------------------------------
// Footer: time, "edited", pin and send state — a single quiet line.
// ---------------------------------------------------------------------------

@Composable
private fun Footer(
    message: CommunityMessage,
    /** True when the bubble wears the author's skin. */
    onSkin: Boolean = false
) {
    // The base colour follows the same rules as the body text, then is faded: 0.8 alpha on a skin,
    // 0.55 otherwise, so the footer reads as quieter than the body.
    val tint =
        when {
            onSkin -> Color.White
            message.isMine -> MaterialTheme.colorScheme.onPrimaryContainer
            else -> MaterialTheme.colorScheme.onSurface
        }.copy(alpha = if (onSkin) 0.8f else 0.55f)

    // This 2dp spacer separates the footer from the message body above it.
    Spacer(Modifier.height(2.dp))
    // The items are pushed to the end, so pin, "edited" and the state indicator line up at the
    // trailing edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The pin marker is a 10dp icon with no content description, so accessibility services
        // skip it.
        if (message.pinned) {
            Icon(Icons.Filled.PushPin, contentDescription = null, modifier = Modifier.size(10.dp), tint = tint)
            Spacer(Modifier.width(4.dp))
        }
        // "edited" shows whenever editedAt is non-null; the edit time itself is not displayed.
        if (message.editedAt != null) {
            Text(
                text = stringResource(R.string.community_edited),
                style = MaterialTheme.typography.labelSmall,
                color = tint
            )
            Spacer(Modifier.width(5.dp))
        }
        // Only one indicator is shown. While sending or failed, no time appears; the time appears
        // only once the message is SENT.
        when (message.sendState) {
            SendState.SENDING ->
                Icon(
                    Icons.Filled.Schedule,
                    contentDescription = stringResource(R.string.community_sending),
                    modifier = Modifier.size(11.dp),
                    tint = tint
                )
            // The failure icon uses danger instead of tint. MessageBubble drops the skin for
            // failed messages, so this icon always sits on the danger-tinted bubble.
            SendState.FAILED ->
                Icon(
                    Icons.Filled.ErrorOutline,
                    contentDescription = stringResource(R.string.community_send_failed),
                    modifier = Modifier.size(11.dp),
                    tint = danger
                )
            SendState.SENT -> {
                // If isoTime returns null for createdAt, the footer shows no time at all rather
                // than a placeholder.
                val time = Formatters.isoTime(message.createdAt)
                if (time != null) {
                    Text(text = time, style = MaterialTheme.typography.labelSmall, color = tint)
                }
            }
        }
    }
}

/**
 * Only the two callbacks are forwarded here; the row changes nothing by itself, so the message
 * stays FAILED until the caller updates it.
 */
@Composable
private fun FailedRow(onRetry: () -> Unit, onDiscard: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onRetry) { Text(stringResource(R.string.community_retry)) }
        TextButton(onClick = onDiscard) { Text(stringResource(R.string.community_discard)) }
    }
}

// ---------------------------------------------------------------------------
// Reactions: the little count chips under a bubble.
// ---------------------------------------------------------------------------

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReactionRow(
    reactions: List<MessageReaction>,
    onReact: (emoji: String) -> Unit
) {
    // FlowRow wraps the chips onto extra lines when they pass the available width, with 4dp
    // spacing in both directions.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        reactions.forEach { reaction ->
            val mine = reaction.mine
            // Reactions the user added get a primary-tinted fill plus a 1dp primary border; others
            // get a muted surfaceVariant fill.
            val bg =
                if (mine) {
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.14f)
                } else {
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f)
                }
            val fg = if (mine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
            // RoundedCornerShape(50) means 50 percent, which makes a pill. It is applied to the
            // clip, the border and the ripple alike; for others' reactions the border is 0dp and
            // transparent.
            Row(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background(bg)
                        .border(
                            if (mine) 1.dp else 0.dp,
                            if (mine) MaterialTheme.colorScheme.primary else Color.Transparent,
                            RoundedCornerShape(50)
                        ).clickable { onReact(reaction.emoji) }
                        .padding(horizontal = 7.dp, vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = reaction.emoji, style = MaterialTheme.typography.labelMedium)
                // The count shows only when it is above 1. A single reaction shows just its emoji,
                // and a count of 0 or below also shows no number.
                if (reaction.count > 1) {
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = Formatters.count(reaction.count),
                        style = MaterialTheme.typography.labelSmall,
                        color = fg,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Quoted message: the strip above a bubble that is a reply.
// ---------------------------------------------------------------------------

@Composable
fun QuotedMessage(
    reply: ReplyPreview,
    isMine: Boolean,
    onTap: () -> Unit
) {
    // The quote uses the bubble's on-colour at reduced alphas: 0.07 for the strip, 0.5 for the
    // bar, 0.9 for the author and 0.75 for the text.
    val fg = if (isMine) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface
    // A deleted quote is not clickable, so there is no jump to a message that no longer exists.
    // IntrinsicSize.Min gives the row a height taken from its content, which lets the 3dp bar's
    // fillMaxHeight stretch to the text column.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(fg.copy(alpha = 0.07f))
                .then(if (!reply.deleted) Modifier.clickable(onClick = onTap) else Modifier)
                .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier =
                Modifier
                    .width(3.dp)
                    .fillMaxHeight()
                    .background(fg.copy(alpha = 0.5f))
        )
        Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
            Text(
                text = reply.author,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = fg.copy(alpha = 0.9f)
            )
            // A null body falls back to the "deleted" string. The dimmer 0.5 alpha follows the
            // deleted flag separately, and the text is cut to two lines with an ellipsis.
            Text(
                text = reply.body ?: stringResource(R.string.community_reply_deleted),
                style = MaterialTheme.typography.bodySmall,
                color = fg.copy(alpha = if (reply.deleted) 0.5f else 0.75f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Separators: the day split and the "unread starts here" line.
// ---------------------------------------------------------------------------

@Composable
fun DaySeparator(label: String) {
    // The day label is drawn as a centred pill in the same muted surfaceVariant style as the
    // reactions of other members.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier =
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f))
                    .padding(horizontal = 12.dp, vertical = 4.dp)
        )
    }
}

@Composable
fun UnreadSeparator() {
    // The two dividers each take weight 1f, splitting the leftover width equally so the label
    // stays centred.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.45f)
        )
        // The 10dp horizontal padding keeps the label clear of both divider lines.
        Text(
            text = stringResource(R.string.community_unread_here),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(horizontal = 10.dp)
        )
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.45f)
        )
    }
}
