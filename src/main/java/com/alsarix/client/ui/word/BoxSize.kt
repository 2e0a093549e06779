package com.alsarix.client.ui.word

import androidx.compose.ui.unit.Dp

/**
 * Layout sizes for one letter box; font is an Int, not a Dp.
 */
private data class BoxSize(val box: Dp, val height: Dp, val font: Int, val corner: Dp, val gap: Dp)
