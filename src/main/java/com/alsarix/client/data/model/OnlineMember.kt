package com.alsarix.client.data.model

/**
 * One client currently online, with an optional [avatarKey] and
 * [avatarUrl] for rendering an avatar.
 */
data class OnlineMember(
  val name: String,
  val avatarKey: String? = null,
  val avatarUrl: String? = null,
  val rank: Int = 0,
)
