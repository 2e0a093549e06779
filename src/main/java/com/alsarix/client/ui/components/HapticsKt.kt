@file:JvmName("HapticsKt")

package com.alsarix.client.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

/** The [Haptics] handle for the current view; recreated only when the view changes. */
@Composable
fun rememberHaptics(): Haptics {
    val view = LocalView.current
    // Keyed on the view, so it never fires through a replaced view.
    return remember(view) { Haptics(view) }
}
