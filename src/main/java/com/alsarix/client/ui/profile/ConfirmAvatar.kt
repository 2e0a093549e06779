package com.alsarix.client.ui.profile

import android.app.Application
import kotlinx.coroutines.flow.update

/** Uploads the confirmed avatar, then refreshes the profile. */
internal suspend fun confirmAvatar(pending: PendingAvatar, model: ProfileViewModel) {
    // "image/png" gives "png"; a type with no slash gives "jpg"; take(5) cuts "image/svg+xml" to
    // "svg+x".
    val ext = pending.mime.substringAfterLast('/', "jpg").take(5)
    model.account.uploadAvatar(pending.bytes, "avatar.$ext", pending.mime)
        .onSuccess {
            model._ui.update { s ->
                s.copy(
                    isSaving = false,
                    pendingAvatar = null,
                    isPickingAvatar = false,
                )
            }
            // Refresh runs only after the upload succeeded and the confirm screen was closed.
            model.refresh()
        }
        // Keeps `pendingAvatar`; only clears the in-progress flag and shows the error.
        .onFailure { e ->
            model._ui.update { s ->
                s.copy(isSaving = false, error = e.userMessage(model.getApplication<Application>()))
            }
        }
}
