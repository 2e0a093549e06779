package com.alsarix.client.service

import com.alsarix.client.XrayApplication
import com.alsarix.client.data.model.SessionRecord

/**
 * Stores [record] in the app preferences; failures are ignored.
 */
suspend fun XrayApplication.saveSessionRecord(record: SessionRecord) {
    // Storage exceptions are swallowed, so recording a session never fails the caller.
    runCatching {
        container.preferences.addSession(record)
    }
}
