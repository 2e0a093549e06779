/*
 * Draws one entry of the online strip as a 30 dp member avatar, using the member's avatar key and
 * image URL.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.alsarix.client.data.model.OnlineMember
import com.alsarix.client.ui.components.MemberAvatar

internal class OnlineStripItem(private val items: List<Any>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The item at this index must be an OnlineMember; any other type makes the cast throw.
        val m = items[index] as OnlineMember
        MemberAvatar(m.avatarKey, 30.dp, imageUrl = m.avatarUrl)
    }
}
