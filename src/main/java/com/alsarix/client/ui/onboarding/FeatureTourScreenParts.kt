/*
 * Holds the feature tour's illustrations and skip label as composable lambdas. Each art lambda
 * takes two colors and forwards them unchanged to a drawing composable. Because they are @JvmField
 * vals on an object, each lambda is built once and every caller gets that same instance.
 */
package com.alsarix.client.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

internal object FeatureTourScreenParts {
    /**
     * Argument order matters: the first color is the pulse and the second the ring.
     */
    @JvmField
    val connectArt: @Composable (Color, Color) -> Unit = @Composable { pulse: Color, ring: Color -> ConnectArt(pulse, ring) }

    @JvmField
    val serversArt: @Composable (Color, Color) -> Unit = @Composable { line: Color, node: Color -> ServersArt(line, node) }

    @JvmField
    val subscriptionArt: @Composable (Color, Color) -> Unit = @Composable { ring: Color, shield: Color -> SubscriptionArt(ring, shield) }

    /**
     * Draws the same art as serversArt but is a separate instance, so a change to one leaves the
     * other as it is.
     */
    @JvmField
    val freeConfigsArt: @Composable (Color, Color) -> Unit = @Composable { line: Color, node: Color -> ServersArt(line, node) }

    /**
     * The first color goes to the apps and the second to the VPN.
     */
    @JvmField
    val splitTunnelArt: @Composable (Color, Color) -> Unit = @Composable { apps: Color, vpn: Color -> SplitTunnelArt(apps, vpn) }

    @JvmField
    val statsArt: @Composable (Color, Color) -> Unit = @Composable { line: Color, fill: Color -> StatsArt(line, fill) }

    /**
     * The RowScope receiver lets it be passed directly as a row-scoped content slot, such as a
     * Material3 button's content.
     */
    @JvmField
    val skipLabel: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.onboard_skip)) }
}
