/*
 * Turns a community member into a composable lambda that draws the member's avatar at a fixed 72
 * dp diameter, so it can fill any composable content slot.
 */
package com.alsarix.client.ui.community

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.alsarix.client.data.model.CommunityMember
import com.alsarix.client.ui.components.MemberAvatar

internal class MemberAvatarItem(private val member: CommunityMember) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        MemberAvatar(
            key = member.avatarKey,
            diameter = 72.dp,
            imageUrl = member.avatarUrl,
        )
    }
}
