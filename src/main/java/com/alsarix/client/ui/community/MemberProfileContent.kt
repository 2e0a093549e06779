/*
 * Renders the body of a community member's profile dialog in Compose. The member may still be null
 * while loading, and name then stands in for the title. The avatar and title are drawn in every
 * state. Below them exactly one branch runs: the error text if error is set, a small spinner while
 * member is null, or the loaded details. The details are badges, bio, stats and achievements.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.alsarix.client.R
import com.alsarix.client.data.model.CommunityMember
import com.alsarix.client.ui.components.CosmeticFrame
import com.alsarix.client.ui.components.FrameStyle
import com.alsarix.client.ui.components.RankBadge
import com.alsarix.client.ui.components.RankedAvatar
import com.alsarix.client.ui.components.StaffBadge
import com.alsarix.client.ui.components.VipBadge
import com.alsarix.client.ui.components.parseHexColor
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/**
 * Member profile dialog body: avatar (rendered inside its worn cosmetic frame if any),
 * display name, then an error, a loading indicator, or role badges, bio, activity stats,
 * and unlocked achievements.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MemberProfileContent(
    member: CommunityMember?,
    tierCount: Int,
    name: String,
    error: String?,
) {
    // Copying the frame into a local lets the null check smart-cast it. cFrame can only be
    // non-null when member is non-null, so the member!! inside the framed branch cannot throw.
    val cFrame = member?.frame
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (cFrame != null) {
            // Uses the same 88.dp size as the unframed RankedAvatar branch, so the avatar keeps
            // one size whether or not a frame is worn.
            CosmeticFrame(
                FrameStyle.from(cFrame.style),
                parseHexColor(cFrame.colorFrom, MaterialTheme.colorScheme.primary),
                parseHexColor(cFrame.colorTo, MaterialTheme.colorScheme.secondary),
                88.dp,
            ) { MemberAvatarItem(member!!)() }
        } else {
            // While loading, member is null, so the avatar gets null key and URL, rank 0 and no
            // color.
            RankedAvatar(
                member?.avatarKey, member?.avatarUrl, member?.rank ?: 0, tierCount,
                hexColor = member?.rankColor, size = 88.dp,
            )
        }
        Spacer(Modifier.height(12.dp))
        // Prefers the loaded member's name and falls back to the caller-supplied name while
        // loading or after an error.
        Text(member?.name ?: name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        when {
            // The error case is tested first, so an error message replaces the details even if
            // member has already loaded.
            error != null -> {
                Spacer(Modifier.height(12.dp))
                Text(error, color = danger, style = MaterialTheme.typography.bodySmall)
            }
            member == null -> {
                Spacer(Modifier.height(16.dp))
                CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
            }
            else -> {
                // The row and its 8.dp spacer are emitted only when at least one of the three
                // badges will show, which avoids a gap above an empty row.
                if (member.isStaff || member.isVip || member.rankLabel != null) {
                    Spacer(Modifier.height(8.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (member.isStaff) StaffBadge(staffRole = member.staffRole)
                        if (member.isVip) VipBadge()
                        member.rankLabel?.let {
                            RankBadge(it, hex = member.rankColor, tier = member.rankKey)
                        }
                    }
                }
                // A null bio, or one that is only whitespace, is skipped together with its 14.dp
                // spacer.
                member.bio?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(14.dp))
                    Text(it, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                }
                Spacer(Modifier.height(18.dp))
                // With SpaceEvenly, the message-count stat sits centered alone when memberSince is
                // null, or shares the width with the member-since stat.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    MemberStat(stringResource(R.string.community_messages_count), Formatters.count(member.messageCount))
                    member.memberSince?.let {
                        MemberStat(stringResource(R.string.profile_member_since), it)
                    }
                }
                // The heading, spacers and flow row are all skipped for a member with no
                // achievements.
                if (member.achievements.isNotEmpty()) {
                    Spacer(Modifier.height(18.dp))
                    Text(stringResource(R.string.achievements_title),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium)
                    Spacer(Modifier.height(8.dp))
                    // FlowRow wraps the badges onto further lines when they exceed the width. The
                    // content is placed by invoking the value from MemberBadges(member) inside
                    // this scope.
                    FlowRow(
                        Modifier,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) { with(MemberBadges(member)) { invoke() } }
                }
            }
        }
    }
}
