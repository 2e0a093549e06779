/*
 * Emits one BadgeChip per member achievement, each labelled with that achievement's label.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

import com.alsarix.client.data.model.CommunityMember

@OptIn(ExperimentalLayoutApi::class)
internal class MemberBadges(private val member: CommunityMember) {
    /**
     * Extends FlowRowScope, so it runs only inside a FlowRow's content, and an empty list emits
     * nothing.
     */
    @Composable
    operator fun FlowRowScope.invoke() {
        member.achievements.forEach { BadgeChip(it.label) }
    }
}
