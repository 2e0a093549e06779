package com.alsarix.client.ui.games

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import com.alsarix.client.ui.components.FrameStyle

/** One rung of the ladder, ready to render. */
internal data class LadderRung(
    val level: Int,
    val style: FrameStyle,
    @StringRes val nameRes: Int,
    val from: Color,
    val to: Color,
)
