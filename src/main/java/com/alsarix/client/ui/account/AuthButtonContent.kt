/*
 * Renders the inside of the auth submit button from one AuthUiState snapshot. While a request is
 * loading it shows a small spinner tinted onPrimary. Otherwise it shows the sign-in or sign-up
 * label for the current mode.
 */
package com.alsarix.client.ui.account

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alsarix.client.R

/** Submit button content: a spinner while loading, otherwise the label for the current mode. */
@Composable
internal fun AuthButtonContent(uiState: State<AuthUiState>) {
    // Reading uiState.value here makes this composable recompose whenever isLoading or mode
    // changes.
    uiState.value.let { state ->
        if (state.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            // Any mode other than SIGN_IN, which means SIGN_UP, gets the sign-up label.
            Text(
                stringResource(
                    if (state.mode == AuthMode.SIGN_IN) R.string.auth_sign_in
                    else R.string.auth_sign_up,
                ),
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
