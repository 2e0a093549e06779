package com.alsarix.client.ui.components

import androidx.compose.ui.graphics.Color

/** Target palette + speed for the aurora, derived from the connection state. */
internal data class Mood(val top: Color, val middle: Color, val bottom: Color, val seconds: Float)
