/*
 * Runs the feature tour. It builds a fixed list of nine steps, each with a title, a body and an
 * art lambda, and shows the current step through ShowcasePage. The step index is kept in
 * rememberSaveable state, so the position survives configuration changes; the list itself is
 * rebuilt from resources on each composition. Next moves forward until the last step, where Next
 * and Skip both call onFinish.
 */
package com.alsarix.client.ui.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R
import com.alsarix.client.ui.theme.accent
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.ui.theme.warning

/**
 * The feature tour: nine steps (connect, configs, subscriptions, free servers, split tunnelling,
 * smart connect, kill switch, booster, more). Skip or the last step's button calls [onFinish].
 */
@Composable
fun FeatureTourScreen(onFinish: () -> Unit) {
    // Five steps reuse the lambdas held in FeatureTourScreenParts. The smart connect, kill switch
    // and booster steps build new lambdas inline, because they pass extra theme colours (warning,
    // accent, danger) to their art.
    val steps = listOf(
        TourStep(stringResource(R.string.tour_connect_title), stringResource(R.string.tour_connect_body), FeatureTourScreenParts.connectArt),
        TourStep(stringResource(R.string.tour_configs_title), stringResource(R.string.tour_configs_body), FeatureTourScreenParts.serversArt),
        TourStep(stringResource(R.string.tour_subs_title), stringResource(R.string.tour_subs_body), FeatureTourScreenParts.subscriptionArt),
        TourStep(stringResource(R.string.tour_free_title), stringResource(R.string.tour_free_body), FeatureTourScreenParts.freeConfigsArt),
        TourStep(stringResource(R.string.tour_split_title), stringResource(R.string.tour_split_body), FeatureTourScreenParts.splitTunnelArt),
        TourStep(stringResource(R.string.tour_smart_title), stringResource(R.string.tour_smart_body)) { p: Color, s: Color -> SmartConnectArt(p, s, warning, accent) },
        TourStep(stringResource(R.string.tour_kill_title), stringResource(R.string.tour_kill_body)) { p: Color, s: Color -> KillSwitchArt(p, s, danger) },
        TourStep(stringResource(R.string.tour_booster_title), stringResource(R.string.tour_booster_body)) { p: Color, s: Color -> BoosterArt(p, s, warning) },
        TourStep(stringResource(R.string.tour_more_title), stringResource(R.string.tour_more_body), FeatureTourScreenParts.statsArt),
    )
    // The index starts at 0 and only increases. It never passes lastIndex, because the last step
    // calls onFinish instead of incrementing, so with nine steps it stays within 0..8.
    var index by rememberSaveable { mutableIntStateOf(0) }
    val step = steps[index]
    val last = index == steps.lastIndex
    ShowcasePage(
        art = step.art,
        title = step.title,
        desc = step.desc,
        index = index,
        count = steps.size,
        skipLabel = FeatureTourScreenParts.skipLabel,
        nextLabel = stringResource(if (last) R.string.onboard_start else R.string.onboard_next),
        onSkip = onFinish,
        onNext = { if (last) onFinish() else index++ },
    )
}
