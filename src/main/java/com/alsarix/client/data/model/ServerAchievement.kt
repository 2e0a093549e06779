/*
 * Achievement with key, label, description, and whether it has been earned.
 */
package com.alsarix.client.data.model

data class ServerAchievement(
    val key: String = "",
    val label: String = "",
    val description: String = "",
    val earned: Boolean = false,
)
