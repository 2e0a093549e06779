/*
 * Wraps the announcement view model as a no-argument callback that calls its dismiss method.
 */
package com.alsarix.client.ui.navigation

import com.alsarix.client.ui.announce.AnnouncementViewModel

internal class AnnouncementDismissFunction(
  @JvmField
  val `receiver`: AnnouncementViewModel
) : Function0<Unit> {
  override operator fun invoke() {
    `receiver`.dismiss()
  }
}
