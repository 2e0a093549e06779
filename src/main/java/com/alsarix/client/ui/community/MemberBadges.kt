package com.alsarix.client.ui.community

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

import com.alsarix.client.data.model.CommunityMember

internal class MemberBadges(private val member: CommunityMember) : @Composable FlowRowScope.() -> Unit {
    @Composable
    override fun FlowRowScope.invoke() {
        // One chip per achievement, in list order; no achievements draws nothing.
        member.achievements.forEach { BadgeChip(it.label) }
    }
}
