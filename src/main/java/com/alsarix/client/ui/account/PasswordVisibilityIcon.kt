/*
 * Draws the password visibility icon from a MutableState flag owned by the caller, which it only
 * reads.
 */
package com.alsarix.client.ui.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun PasswordVisibilityIcon(passwordVisible: MutableState<Boolean>) {
    // A visible password shows the crossed-out icon. A null contentDescription leaves the icon
    // unlabeled.
    Icon(
        if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
        contentDescription = null,
    )
}
