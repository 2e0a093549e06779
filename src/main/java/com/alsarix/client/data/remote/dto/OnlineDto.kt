/*
 * Carries an online count, a visible flag that defaults to true, and an optional member list.
 */
package com.alsarix.client.data.remote.dto

data class OnlineDto(
    val visible: Boolean = true,
    val count: Int = 0,
    val members: List<OnlineMemberDto>? = null,
)
