/*
 * Shows the loaded streak's freeze count between two fixed gaps, treating a missing streak as zero
 * freezes.
 */
package com.alsarix.client.ui.games

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alsarix.client.data.model.StreakState

@Composable
internal fun StreakFreezeItem(streak: StreakState?) {
    Spacer(Modifier.height(6.dp))
    FreezeNote(streak?.freezes ?: 0)
    Spacer(Modifier.height(16.dp))
}
