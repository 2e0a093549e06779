/*
 * Supplies the onboarding illustrations and skip label as shared composable lambdas. Each art
 * lambda passes its primary and secondary colors, in that order, to the matching drawing
 * composable.
 */
package com.alsarix.client.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

internal object OnboardingScreenParts {
    @JvmField
    val welcomeArt: @Composable (Color, Color) -> Unit = @Composable { primary: Color, secondary: Color -> WelcomeArt(primary, secondary) }

    @JvmField
    val speedArt: @Composable (Color, Color) -> Unit = @Composable { primary: Color, secondary: Color -> SpeedArt(primary, secondary) }

    @JvmField
    val privacyArt: @Composable (Color, Color) -> Unit = @Composable { primary: Color, secondary: Color -> PrivacyArt(primary, secondary) }

    /**
     * This shows the same onboard_skip text as the feature tour's skipLabel but is a separate
     * lambda instance.
     */
    @JvmField
    val skipLabel: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.onboard_skip)) }
}
