/*
 * Shows an update prompt built from the view model's ui state, which is collected with lifecycle
 * awareness. Nothing is composed unless that state is open and carries a download URL. The confirm
 * button opens the URL in an external viewer, and model.dismiss closes the dialog.
 */
package com.alsarix.client.ui.update

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.ui.AppViewModelProvider

/**
 * Prompts the user to update the app. The download URL is not opened automatically.
 */
@Composable
fun UpdateDialog(
    model: UpdateViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    val ui by model.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    if (!ui.isOpen) return
    // A null downloadUrl hides the dialog even when isOpen is true, because the early return skips
    // AlertDialog.
    val url = ui.downloadUrl ?: return
    AlertDialog(
        onDismissRequest = remember(model) { model::dismiss },
        title = { Text(stringResource(if (ui.required) R.string.update_required_title else R.string.update_title)) },
        text = {
            Text(
                when {
                    // A required update always shows the generic required text, even when
                    // availableName is set.
                    ui.required -> stringResource(R.string.update_required_body)
                    ui.availableName == null -> stringResource(R.string.update_body)
                    else -> stringResource(R.string.update_body_named, ui.availableName!!)
                },
            )
        },
        confirmButton = {
            Button(
                onClick = remember(context, url, ui, model) {
                    {
                        // runCatching discards any exception from startActivity, for example when
                        // no app handles ACTION_VIEW, so the dismiss step below still runs.
                        runCatching {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url),
                                ),
                            )
                        }
                        // A required update keeps the dialog open after the download attempt, so
                        // the button can be pressed again.
                        if (!ui.required) model.dismiss()
                    }
                },
            ) { Text(stringResource(R.string.update_download)) }
        },
        dismissButton = if (ui.required) {
            // Required updates get no later button; onDismissRequest above still calls
            // model.dismiss on a back press or an outside tap.
            null
        } else {
            {
                TextButton(onClick = remember(model) { model::dismiss }) {
                    Text(stringResource(R.string.update_later))
                }
            }
        },
    )
}
