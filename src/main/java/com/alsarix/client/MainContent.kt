/*
 * Routes the root screen through one when expression whose first true condition wins, so the
 * branch order is the order of the gates. Stored progress arrives as parameters, while three saved
 * in-memory flags track this session, so a step can move on before the stored values change. Only
 * the tour's finish persists progress through ThemeViewModel, and the lock gate asks for
 * authentication through the platform biometric API.
 */
package com.alsarix.client

import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.alsarix.client.ui.ThemeViewModel
import com.alsarix.client.ui.components.APP_LOCK_AUTHENTICATORS
import com.alsarix.client.ui.components.LivingBackground
import com.alsarix.client.ui.navigation.AnnouncementDialog
import com.alsarix.client.ui.navigation.MainScaffold
import com.alsarix.client.ui.navigation.WelcomeGiftDialog
import com.alsarix.client.ui.onboarding.FeatureTourScreen
import com.alsarix.client.ui.onboarding.OnboardingScreen
import com.alsarix.client.ui.theme.ThemeMode
import com.alsarix.client.ui.update.UpdateDialog

/**
 * The app's root. First run: onboarding, then the feature tour (both recorded by
 * [ThemeViewModel.completeOnboarding]); after an update to a newer version, the tour again. Then
 * the app-lock gate when the lock is on, and the main scaffold with the update, announcement and
 * welcome-gift dialogs over it. Nothing shows until the stored flags have been read (null).
 */
@Composable
fun MainContent(
    livingBackgroundEnabled: Boolean,
    appLockEnabled: Boolean,
    themeViewModel: ThemeViewModel,
    currentVersionCode: Long,
    onboardingSeen: Boolean?,
    tourSeenVersion: Long?,
    themeMode: ThemeMode,
) {
    // Held here, so the next step shows at once while the two preference writes are still running.
    var onboardingDone by rememberSaveable { mutableStateOf(false) }
    // Set by either tour branch, so a finished tour stays gone in this session even before the
    // stored version catches up.
    var tourDone by rememberSaveable { mutableStateOf(false) }
    // Saved across recreation, so turning the device does not lock the app again; fresh state
    // starts locked.
    var unlocked by rememberSaveable { mutableStateOf(false) }

    Box(Modifier.fillMaxSize()) {
        if (livingBackgroundEnabled) LivingBackground(Modifier.fillMaxSize())
        when {
            // While either stored flag is still loading, only the background shows.
            onboardingSeen == null || tourSeenVersion == null -> Unit
            // Finishing onboarding writes nothing; only the tour's finish below records it, so the
            // next branch takes over at once.
            !onboardingSeen && !onboardingDone -> OnboardingScreen(onFinish = { onboardingDone = true })
            !onboardingSeen && !tourDone -> FeatureTourScreen(onFinish = {
                tourDone = true
                themeViewModel.completeOnboarding(currentVersionCode)
            })
            // A returning user sees the tour when the stored version is older, e.g. stored 41 and
            // current 42; equal or newer skips it.
            tourSeenVersion < currentVersionCode && !tourDone -> FeatureTourScreen(onFinish = {
                tourDone = true
                themeViewModel.completeTour(currentVersionCode)
            })
            // Reached only after both tours are settled, so the lock never covers onboarding.
            appLockEnabled && !unlocked -> AppLockGate(onUnlocked = { unlocked = true })
            else -> {
                MainScaffold(themeMode = themeMode, onToggleTheme = themeViewModel::cycle)
                // The dialogs live in this branch, so none can appear before onboarding, the tour
                // and the lock are passed.
                UpdateDialog()
                AnnouncementDialog()
                WelcomeGiftDialog()
            }
        }
    }
}

/** The locked app: asks for the device's biometric or screen lock at once and on the button. */
@Composable
private fun AppLockGate(onUnlocked: () -> Unit) {
    // BiometricPrompt needs a FragmentActivity; the cast throws if the host is any other kind of
    // context.
    val activity = LocalContext.current as FragmentActivity
    // Resolved here because stringResource can only be called during composition, not inside the
    // prompt lambda.
    val title = stringResource(R.string.app_lock_prompt_title)
    val subtitle = stringResource(R.string.app_lock_prompt_subtitle)
    val prompt = {
        BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                // Only success is overridden; an error or a cancelled prompt leaves the gate up
                // for the button to retry.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onUnlocked()
            },
        ).authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setAllowedAuthenticators(APP_LOCK_AUTHENTICATORS)
                .build(),
        )
    }
    // Keyed on Unit, so it prompts once when the gate enters composition, not on recomposition.
    LaunchedEffect(Unit) { prompt() }
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(56.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.app_lock_locked_title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(stringResource(R.string.app_lock_locked_body), textAlign = TextAlign.Center)
        Spacer(Modifier.height(20.dp))
        Button(onClick = prompt) { Text(stringResource(R.string.app_lock_unlock)) }
    }
}
