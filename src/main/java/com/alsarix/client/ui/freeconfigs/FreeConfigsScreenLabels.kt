/*
 * Holds two fixed composable lambdas used as RowScope button content: a retry text, and an add
 * label made of an icon, a gap and text. Keeping them in an object means each call site gets the
 * same lambda instance.
 */
package com.alsarix.client.ui.freeconfigs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alsarix.client.R

internal object FreeConfigsScreenLabels {
    internal val retryLabel: @Composable RowScope.() -> Unit =  @Composable {
        Text(stringResource(R.string.common_retry))
    }

    internal val addLabel: @Composable RowScope.() -> Unit =  @Composable {
        // A null content description means accessibility services skip the icon, and the text
        // after it supplies the label.
        Icon(Icons.Filled.Add, null, Modifier.size(18.dp))
        // A 4dp gap separates the 18dp icon from the text in the row.
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.free_add))
    }

}
