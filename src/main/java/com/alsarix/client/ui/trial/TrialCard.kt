/*
 * Renders a green gradient card for a free-trial offer, driven entirely by the `ui` state that
 * `TrialViewModel` exposes as a flow. The card is composed only while that state holds an offer
 * marked eligible. It shows the offer's data amount and day count, plus any error text from the
 * same state. Tapping the button gives a haptic tick, then passes `onClaimed` to `model.claim`.
 * While `ui.claiming` is true the button is disabled and shows a spinner, so the view model owns
 * all claim progress and the composable only reads it.
 */
package com.alsarix.client.ui.trial

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.rememberHaptics
import com.alsarix.client.util.Formatters

internal const val SYNC_RETRY_MS = 2_500L

/**
 * One-tap "claim your free trial" card. It only appears when the current offer
 * is eligible, and claims the trial with a single tap.
 */
@Composable
fun TrialCard(
    modifier: Modifier = Modifier,
    onClaimed: () -> Unit = {},
    model: TrialViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // Collection pauses when the lifecycle drops below STARTED, and each new `ui` value recomposes
    // the card.
    val ui by model.ui.collectAsStateWithLifecycle()
    val haptics = rememberHaptics()
    val offer = ui.offer

    // The card hides whenever the offer is missing or not eligible, so a state change that clears
    // or invalidates the offer plays the exit animation rather than removing the card abruptly.
    AnimatedVisibility(visible = offer != null && offer.eligible) {
        // The null check in `visible` does not smart-cast inside this content lambda, so a
        // non-null local is taken here and nothing is drawn if the offer is null.
        val current = offer ?: return@AnimatedVisibility
        Box(
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(
                    Brush.linearGradient(
                        listOf(Color(0xFF1E9E6A), Color(0xFF2FBF87)),
                    ),
                )
                .padding(16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Filled.CardGiftcard,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(28.dp),
                )
                Spacer(Modifier.width(12.dp))
                // `weight(1f)` gives the text column whatever width the icon, spacers and button
                // leave, so long text wraps instead of pushing the button off the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        stringResource(R.string.trial_card_title),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Spacer(Modifier.height(2.dp))
                    // Data amount and day count are passed in that order and both go through
                    // `Formatters.count`, so they fill the resource's format arguments in that
                    // order.
                    Text(
                        stringResource(
                            R.string.trial_card_body,
                            Formatters.count(current.dataGb),
                            Formatters.count(current.days),
                        ),
                        color = Color.White.copy(alpha = 0.9f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // The error line and its 4dp gap appear only when `ui.error` is non-null, so
                    // the card stays compact without an error.
                    ui.error?.let {
                        Spacer(Modifier.height(4.dp))
                        Text(it, color = Color.White, style = MaterialTheme.typography.labelSmall)
                    }
                }
                Spacer(Modifier.width(10.dp))
                // Disabling while `ui.claiming` is true stops repeated taps from starting a second
                // claim before the first finishes.
                Button(
                    enabled = !ui.claiming,
                    onClick = {
                        haptics.tick()
                        model.claim(onClaimed)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White,
                        contentColor = Color(0xFF14663F),
                    ),
                ) {
                    // The 16dp spinner replaces the label inside the same button while a claim is
                    // running, in the same dark green as the label text.
                    if (ui.claiming) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = Color(0xFF14663F),
                        )
                    } else {
                        Text(
                            stringResource(R.string.trial_card_action),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
    }
}
