package com.alsarix.client.ui.profile

import android.app.Application
import android.content.Context
import android.net.Uri
import com.alsarix.client.R
import kotlinx.coroutines.flow.update

/** Reads and validates the picked image, then stages it as `pendingAvatar` for confirmation;
 *  on a bad pick only the error is set. [readBytes] is blocking. */
internal suspend fun pickedAvatar(context: Context, uri: Uri, model: ProfileViewModel) {
    // An unopenable URI, a null stream or a read exception all end up as null bytes.
    val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    val mime = context.contentResolver.getType(uri)
    val errorRes = when {
        bytes == null || bytes.isEmpty() -> R.string.pay_image_failed
        // A file of exactly MAX_AVATAR_BYTES still passes; only larger ones are rejected.
        bytes.size > MAX_AVATAR_BYTES -> R.string.avatar_too_large // 20 MiB
        mime.isNullOrBlank() -> R.string.pay_image_failed // can't derive an extension without a type
        else -> null
    }
    // Inside this branch `bytes`/`mime` are non-null (the when above guarantees it); the
    // compiler can't see through `errorRes == null`, hence the asserted !!s.
    if (errorRes != null) {
        val message = model.getApplication<Application>().getString(errorRes)
        // Leaves any earlier pendingAvatar in place; only the error changes.
        model._ui.update { st -> st.copy(error = message) }
    } else {
        val avatarBytes = bytes!!
        val avatarMime = mime!!
        model._ui.update { st ->
            st.copy(
                pendingAvatar = PendingAvatar(uri, avatarBytes, avatarMime),
            )
        }
    }
}
