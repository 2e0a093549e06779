/*
 * Turns the badge view model into a callback that clears its notification badge.
 */
package com.alsarix.client.ui.navigation

internal class ClearBadgeFunction(
  @JvmField
  val `receiver`: BadgeViewModel
) : Function0<Unit> {
  override operator fun invoke() {
    `receiver`.clearNotificationBadge()
  }
}
