package com.alsarix.client.ui.profile

import android.net.Uri

/** A picked avatar awaiting confirmation before it is uploaded. The bytes are read once at
 *  pick time. */
data class PendingAvatar(val uri: Uri, val bytes: ByteArray, val mime: String) {
    // ByteArray has no structural equality; the URI identifies the pick.
    override fun equals(other: Any?) = other is PendingAvatar && other.uri == uri
    /**
     * Hashes only the URI, matching equals; picks of the same URI compare equal whatever their
     * bytes.
     */
    override fun hashCode() = uri.hashCode()
}
