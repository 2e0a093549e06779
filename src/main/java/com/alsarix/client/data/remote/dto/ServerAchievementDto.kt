/*
 * Achievement record; if unset, threshold becomes 0, earned becomes true, and the text fields stay
 * null.
 */
package com.alsarix.client.data.remote.dto

data class ServerAchievementDto(
    val key: String? = null,
    val label: String? = null,
    val description: String? = null,
    val metric: String? = null,
    val threshold: Int = 0,
    val earned: Boolean = true
)
