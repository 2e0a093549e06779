package com.alsarix.client.ui.freeconfigs

import androidx.compose.ui.graphics.vector.ImageVector

/** Иконка и строковые ресурсы заголовков списка и его пустого состояния. */
internal data class ConfigListLabels(
    val icon: ImageVector,
    val title: Int,
    val subtitle: Int,
    val emptyTitle: Int,
    val emptyBody: Int,
)
