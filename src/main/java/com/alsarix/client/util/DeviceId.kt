/*
 * Builds a device identifier lazily on first access from ANDROID_ID, manufacturer and model. It
 * falls back to "unknown" when the ID can't be read or is blank.
 */
package com.alsarix.client.util

import android.os.Build
import android.provider.Settings
import com.alsarix.client.XrayApplication

/** Stable-ish identifier for this device. */
object DeviceId {
    val value: String by lazy {
        val androidId = runCatching {
            Settings.Secure.getString(XrayApplication.instance.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull().orEmpty().ifBlank { "unknown" }
        val combined = "$androidId-${Build.MANUFACTURER}-${Build.MODEL}"
        // Each disallowed character becomes one underscore, so the result keeps the truncated
        // length of at most 120 characters.
        combined.take(120).replace(Regex("[^A-Za-z0-9._-]"), "_")
    }
}
