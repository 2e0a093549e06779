/*
 * Runs the three-page first-run onboarding and provides the page layout it shares with the feature
 * tour. OnboardingScreen keeps the page index in saveable state, turns each page's title and
 * description resource ids into text at display time, and passes everything to ShowcasePage.
 * ShowcasePage is stateless. It draws the art with the theme's primary and secondary colours,
 * centres the text between two weighted spacers and draws one dot per page. It reports Skip and
 * Next taps to the caller, which decides whether Next advances or finishes.
 */
package com.alsarix.client.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.alsarix.client.R

/**
 * First-run onboarding: three pages (welcome, speed, privacy). Skip or "Get started" on the last
 * page calls [onFinish].
 */
@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    // Pages hold resource ids rather than strings, and these become text only when shown.
    val pages = listOf(
        OnboardPage(R.string.onboard_title1, R.string.onboard_desc1, OnboardingScreenParts.welcomeArt),
        OnboardPage(R.string.onboard_title2, R.string.onboard_desc2, OnboardingScreenParts.speedArt),
        OnboardPage(R.string.onboard_title3, R.string.onboard_desc3, OnboardingScreenParts.privacyArt),
    )
    // Saved across configuration changes. It starts at the first page and stays within 0..2,
    // because Next on index 2 calls onFinish instead of incrementing.
    var index by rememberSaveable { mutableIntStateOf(0) }
    val page = pages[index]
    val last = index == pages.lastIndex
    ShowcasePage(
        art = page.art,
        title = stringResource(page.titleRes),
        desc = stringResource(page.descRes),
        index = index,
        count = pages.size,
        skipLabel = OnboardingScreenParts.skipLabel,
        nextLabel = stringResource(if (last) R.string.onboard_start else R.string.onboard_next),
        onSkip = onFinish,
        onNext = { if (last) onFinish() else index++ },
    )
}

/**
 * One page of the onboarding or the feature tour: art, title, text, page dots, and Skip / Next
 * buttons (Skip is hidden on the last page).
 */
@Composable
internal fun ShowcasePage(
    art: @Composable (Color, Color) -> Unit,
    title: String,
    desc: String,
    index: Int,
    count: Int,
    skipLabel: @Composable RowScope.() -> Unit,
    nextLabel: String,
    onSkip: () -> Unit,
    onNext: () -> Unit,
) {
    // Read once, so the art and the page dots use the same primary colour.
    val primary = MaterialTheme.colorScheme.primary
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the one after the description have equal weight, so they split the spare
        // height evenly. That keeps the art and text centred in the space above the dots and
        // buttons.
        Spacer(Modifier.weight(1f))
        art(primary, MaterialTheme.colorScheme.secondary)
        Spacer(Modifier.height(24.dp))
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(10.dp))
        Text(
            desc,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.weight(1f))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The current page's dot is 10 dp and fully opaque; the others are 7 dp at 30% alpha.
            // For index 1 of 3, the dots read small, large, small.
            repeat(count) { i ->
                Box(
                    Modifier
                        .size(if (i == index) 10.dp else 7.dp)
                        .background(if (i == index) primary else primary.copy(alpha = 0.3f), CircleShape),
                )
            }
        }
        Spacer(Modifier.height(20.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Skip is shown only while index < count - 1. On the last page the weighted spacer
            // still pushes Next to the far end of the row.
            if (index < count - 1) TextButton(onClick = onSkip, content = skipLabel)
            Spacer(Modifier.weight(1f))
            Button(onClick = onNext) { Text(nextLabel) }
        }
    }
}
