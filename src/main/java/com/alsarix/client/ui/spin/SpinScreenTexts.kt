/*
 * Holds two composable text slots for the spin screen: a centered, full-width notice shown when
 * spinning is disabled, and a close label.
 */
package com.alsarix.client.ui.spin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.alsarix.client.R

@Suppress("ktlint:standard:class-naming")
internal object SpinScreenTexts {
    internal val disabledText: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.spin_disabled),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }

    /**
     * Declared with a RowScope receiver, so it only fits slots such as button content.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.announce_close))
    }
}
