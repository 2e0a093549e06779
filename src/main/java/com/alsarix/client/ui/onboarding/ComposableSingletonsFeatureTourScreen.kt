package com.alsarix.client.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

/**
 * Each val is created once with the object, so every screen using a field receives the same lambda
 * instance on each recomposition.
 */
internal object ComposableSingletonsFeatureTourScreenKt {
    @JvmField
    val lambda_1: @Composable (Color, Color) -> Unit = @Composable { pulse: Color, ring: Color -> ConnectArt(pulse, ring) }

    @JvmField
    val lambda_2: @Composable (Color, Color) -> Unit = @Composable { line: Color, node: Color -> ServersArt(line, node) }

    @JvmField
    val lambda_3: @Composable (Color, Color) -> Unit = @Composable { ring: Color, shield: Color -> SubscriptionArt(ring, shield) }

    /**
     * Draws the same art as lambda_2 but is a separate instance, so a change to one leaves the
     * other as it is.
     */
    @JvmField
    val lambda_4: @Composable (Color, Color) -> Unit = @Composable { line: Color, node: Color -> ServersArt(line, node) }

    @JvmField
    val lambda_5: @Composable (Color, Color) -> Unit = @Composable { apps: Color, vpn: Color -> SplitTunnelArt(apps, vpn) }

    @JvmField
    val lambda_6: @Composable (Color, Color) -> Unit = @Composable { line: Color, fill: Color -> StatsArt(line, fill) }

    /**
     * Skip label read from resources, so it follows the current locale.
     */
    @JvmField
    val lambda_7: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.onboard_skip)) }
}
