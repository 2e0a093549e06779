package com.alsarix.client.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** A predefined avatar = an icon + gradient colours, identified by a stable [key]. */
data class AvatarArt(val key: String, val icon: ImageVector, val from: Color, val to: Color)
