/*
 * Describes one ranked row with position, name, avatar, rank details, a VIP flag and one value;
 * text fields default to null and numbers to zero.
 */
package com.alsarix.client.data.remote.dto

data class LeaderboardEntryDto(
    val position: Int = 0,
    val name: String? = null,
    val avatarKey: String? = null,
    val avatarUrl: String? = null,
    val rank: Int = 0,
    val rankKey: String? = null,
    val rankLabel: String? = null,
    val rankColor: String? = null,
    val isVip: Boolean = false,
    /** مشتريات / نقاط / إحالات حسب النوع */
    val value: Int = 0
)
