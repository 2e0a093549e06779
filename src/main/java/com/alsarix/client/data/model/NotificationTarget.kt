package com.alsarix.client.data.model

/// Where a notification should take the user. [wire] is the slug
/// used to identify each target.
enum class NotificationTarget(val wire: String) {
  /// Support chat.
  SUPPORT("support"),

  /// Wallet / transactions.
  WALLET("wallet"),

  /// Home / dashboard.
  HOME("home"),

  /// The signed-in user's own profile.
  PROFILE("profile"),

  ;

  /**
   * Slugs must match exactly, case included. A null slug matches no entry because every wire is
   * non-null, so it returns null.
   */
  companion object {
    /// The target for a slug, or null for a slug this build
    /// doesn't know.
    fun from(wire: String?): NotificationTarget? =
      entries.firstOrNull { it.wire == wire }
  }
}
