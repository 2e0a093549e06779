package com.alsarix.client.ui.profile

import android.app.Application
import kotlinx.coroutines.flow.update

/** Runs [call] for [id]: on success drops [id] from `suspending` and refreshes; on failure drops
 *  it and shows the error. */
internal suspend fun changeSuspension(call: suspend () -> Result<String?>, model: ProfileViewModel, id: String) {
    val result = call()
    result.onSuccess {
        // Dropped on both outcomes, so the id never stays marked in progress.
        model._ui.update { s -> s.copy(suspending = s.suspending - id) }
        model.refresh()
        // Returns from changeSuspension itself, since onSuccess is inline.
        return
    }
    result.onFailure { e ->
        model._ui.update { s ->
            s.copy(suspending = s.suspending - id, error = e.userMessage(model.getApplication<Application>()))
        }
    }
}
