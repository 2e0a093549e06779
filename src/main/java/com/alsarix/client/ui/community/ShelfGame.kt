package com.alsarix.client.ui.community

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Мини-игра на полке; {@code route} может быть null. */
internal data class ShelfGame(
    @param:StringRes val label: Int,
    val icon: ImageVector,
    val accent: Color,
    /** Стоимость входа в игру. */
    val cost: Int,
    val route: String?
)
