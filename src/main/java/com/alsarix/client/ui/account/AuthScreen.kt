package com.alsarix.client.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.support.openTelegram
import com.alsarix.client.ui.theme.danger

/**
 * Sign-in / sign-up form over [AuthViewModel]: identifier and password, the sign-up fields, the
 * captcha and remember-me; once the backend asks for a second factor, the code step instead.
 * Shown where a signed-out user meets an account job (the profile tab, and [SignInGate]'s routes).
 */
@Composable
fun AuthScreen(model: AuthViewModel = viewModel(factory = AppViewModelProvider.Factory)) {
    val uiState = model.ui.collectAsState()
    val ui = uiState.value
    val context = LocalContext.current
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (ui.twoFactorChallenge != null) {
            Text(stringResource(R.string.auth_2fa_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.auth_2fa_desc), color = MaterialTheme.colorScheme.onSurfaceVariant)
            OutlinedTextField(
                ui.twoFactorCode, model::onTwoFactorCode, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_2fa_code)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
            )
            ui.error?.let { Text(it, color = danger) }
            Button(model::submitTwoFactor, Modifier.fillMaxWidth(), enabled = !ui.isLoading && ui.twoFactorCode.isNotBlank()) {
                Text(stringResource(R.string.auth_verify))
            }
            TextButton(model::cancelTwoFactor) { Text(stringResource(R.string.auth_back)) }
            return@Column
        }

        val signUp = ui.mode == AuthMode.SIGN_UP
        Text(
            stringResource(if (signUp) R.string.auth_create_account else R.string.auth_welcome_back),
            style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold,
        )
        OutlinedTextField(
            ui.identifier, model::onIdentifier, Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.auth_identifier)) },
            placeholder = { Text(stringResource(R.string.auth_identifier_hint)) },
            supportingText = { AuthFieldErrorText(uiState) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        val passwordVisible = remember { mutableStateOf(false) }
        OutlinedTextField(
            ui.password, model::onPassword, Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.auth_password)) },
            supportingText = { Text(stringResource(R.string.auth_password_hint)) },
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { IconButton({ passwordVisible.value = !passwordVisible.value }) { PasswordVisibilityIcon(passwordVisible) } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        if (signUp) {
            OutlinedTextField(
                ui.displayName, model::onDisplayName, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_name)) },
                supportingText = { Text(stringResource(R.string.auth_name_permanent)) },
                isError = ui.nameTooShort,
                singleLine = true,
            )
            OutlinedTextField(
                ui.telegramHandle, model::onTelegram, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_telegram_optional)) },
                placeholder = { Text(stringResource(R.string.auth_telegram_hint)) },
                singleLine = true,
            )
            OutlinedTextField(
                ui.referralCode, model::onReferralCode, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_referral_optional)) },
                placeholder = { Text(stringResource(R.string.auth_referral_hint)) },
                singleLine = true,
            )
            Text(stringResource(R.string.auth_trial_notice), style = MaterialTheme.typography.bodySmall)
        }

        // The captcha: its question, the answer, and a fresh question on demand.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(ui.captcha.question, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            TextButton(model::newCaptcha) { Text(stringResource(R.string.auth_captcha_new)) }
        }
        OutlinedTextField(
            ui.captchaAnswer, model::onCaptchaAnswer, Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.auth_captcha_label)) },
            isError = ui.captchaFailed,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        if (ui.captchaFailed) Text(stringResource(R.string.auth_captcha_wrong), color = danger)

        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(ui.rememberMe, model::setRememberMe)
            Column {
                Text(stringResource(R.string.auth_remember))
                Text(stringResource(R.string.auth_remember_hint), style = MaterialTheme.typography.bodySmall)
            }
        }

        ui.error?.let { Text(it, color = danger) }
        // A suspended or banned account is pointed at support.
        val support = ui.store?.supportTelegram
        if (ui.isBlocked && support != null) {
            OutlinedButton({ openTelegram(context, support) }) { Text(stringResource(R.string.auth_blocked_support)) }
        }
        // The captcha is checked on submit (a wrong answer draws a new question), so only loading
        // disables the button.
        Button(model::submit, Modifier.fillMaxWidth().height(48.dp), enabled = !ui.isLoading) {
            AuthButtonContent(uiState)
        }
        if (signUp) {
            TextButton({ model.setMode(AuthMode.SIGN_IN) }) { Text(stringResource(R.string.auth_have_account)) }
        } else if (ui.store?.signupEnabled != false) {
            TextButton({ model.setMode(AuthMode.SIGN_UP) }) { Text(stringResource(R.string.auth_no_account)) }
        }
    }
}

/** [content] for a signed-in user; for a signed-out one the sign-in form in its place. */
@Composable
fun SignInGate(content: @Composable () -> Unit) {
    when (XrayApplication.instance.container.accountRepository.signedIn.collectAsState(initial = null).value) {
        null -> Unit
        false -> AuthScreen()
        true -> content()
    }
}
