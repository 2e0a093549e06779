package com.alsarix.client.data.model

/**
 * Online-now presence: a visibility flag, a count and the members
 * to render.
 */
data class OnlinePresence(
  /** Whether the presence is shown. */
  val visible: Boolean = true,
  /** Total online clients. */
  val count: Int = 0,
  /** Clients to render avatars for. */
  val members: List<OnlineMember> = emptyList(),
)
