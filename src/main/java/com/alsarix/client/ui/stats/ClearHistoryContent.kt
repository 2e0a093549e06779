/*
 * Builds the confirm action for clearing history: pressing OK clears the stored history, then
 * closes the confirmation by setting the shared flag to false.
 */
package com.alsarix.client.ui.stats

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.alsarix.client.R

/**
 * Returns a composable lambda rather than drawing UI, so the caller can pass it as a button slot.
 */
internal fun clearHistoryContent(vm: StatsViewModel, showConfirm: MutableState<Boolean>): @Composable () -> Unit = {
    TextButton(onClick = { vm.clearHistory(); showConfirm.value = false }) { Text(stringResource(R.string.dialog_ok)) }
}
