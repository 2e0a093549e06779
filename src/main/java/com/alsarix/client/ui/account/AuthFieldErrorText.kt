package com.alsarix.client.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.alsarix.client.ui.theme.danger

/** Inline error under the identifier field — the email field error if present, else the phone one. */
@Composable
internal fun AuthFieldErrorText(uiState: State<AuthUiState>) {
    // Only one message shows: an email error hides a phone error, and other keys are never shown
    // here.
    uiState.value.let { state ->
        (state.fieldErrors["email"] ?: state.fieldErrors["phone"])?.let { err ->
            Text(err, color = danger)
        }
    }
}
