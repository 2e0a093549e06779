/*
 * Supplies the speed test button's label, showing running text while the shared flag is true and
 * start text otherwise.
 */
package com.alsarix.client.ui.stats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.alsarix.client.R

/**
 * Reading running.value inside the lambda makes the label recompose whenever that flag changes.
 */
internal fun speedTestButtonContent(running: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(if (running.value) R.string.speedtest_running else R.string.speedtest_start),
    )
}
