/*
 * Drives the sign-in and sign-up form through one MutableStateFlow of AuthUiState, exposed
 * read-only, which every input handler replaces with a copy. The submit method checks the captcha
 * and then launches signIn or register in viewModelScope. A non-null challenge from signIn routes
 * the user through submitTwoFactor before signedIn is set. Failures on either path pass through
 * withError, which turns an ApiException into error, errorCode and fieldErrors. Store info is
 * requested once, when the view model is built.
 */
package com.alsarix.client.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.repository.AccountRepository
import com.alsarix.client.util.DeviceId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthViewModel(private val account: AccountRepository) : ViewModel() {

    private val _ui = MutableStateFlow(AuthUiState())
    val ui: StateFlow<AuthUiState> = _ui.asStateFlow()

    /**
     * Read once per view model and reused for signIn, register and completeTwoFactor, so every
     * step of one login sends the same device id.
     */
    private val deviceId = DeviceId.value

    init {
        loadStore()
    }

    private fun loadStore() {
        viewModelScope.launch {
            // Only success touches the state; on failure store keeps whatever AuthUiState() gave
            // it.
            account.storeInfo().onSuccess { info -> _ui.update { it.copy(store = info) } }
        }
    }

    /**
     * Switching mode clears every error kind, so messages from one form never show on the other.
     */
    fun setMode(mode: AuthMode) = _ui.update {
        it.copy(mode = mode, error = null, errorCode = null, fieldErrors = emptyMap())
    }
    fun setRememberMe(remember: Boolean) = _ui.update { it.copy(rememberMe = remember) }

    /**
     * Only error is cleared here; fieldErrors stay until the next submit or mode switch.
     */
    fun onIdentifier(value: String) = _ui.update { it.copy(identifier = value, error = null) }
    fun onPassword(value: String) = _ui.update { it.copy(password = value, error = null) }
    fun onDisplayName(value: String) = _ui.update { it.copy(displayName = value) }
    fun onTelegram(value: String) = _ui.update { it.copy(telegramHandle = value) }
    /**
     * Stored uppercased, so typing "ab12" is kept and sent as "AB12".
     */
    fun onReferralCode(value: String) = _ui.update { it.copy(referralCode = value.uppercase()) }
    fun onTwoFactorCode(value: String) = _ui.update { it.copy(twoFactorCode = value, error = null) }

    fun onCaptchaAnswer(value: String) {
        // Digits are kept as typed (Persian/Arabic glyphs included), at most four.
        _ui.update { it.copy(captchaAnswer = value.take(4), captchaFailed = false) }
    }

    fun newCaptcha() = _ui.update { it.copy(captcha = Captcha.random(), captchaAnswer = "", captchaFailed = false) }

    fun submit() {
        // The coroutine reads this snapshot, so fields edited while the request runs are not sent.
        val s = _ui.value
        // A failed check swaps in a fresh captcha and sets captchaFailed, so the same puzzle
        // cannot be retried; it returns before canSubmit is looked at.
        if (!s.captchaSolved) {
            _ui.update { it.copy(captcha = Captcha.random(), captchaAnswer = "", captchaFailed = true) }
            return
        }
        if (!s.canSubmit) return
        // isLoading is set before the launch, so the UI reflects the pending request at once.
        _ui.update { it.copy(isLoading = true, error = null, errorCode = null, fieldErrors = emptyMap()) }
        viewModelScope.launch {
            // Persist the remember-me choice before the auth call.
            account.setRememberMe(s.rememberMe)
            // Both branches yield a Result holding a nullable challenge; register is mapped to
            // null, so sign-up never enters the two-factor path.
            val result = when (s.mode) {
                AuthMode.SIGN_IN -> account.signIn(s.identifier, s.password, deviceId)
                AuthMode.SIGN_UP -> account.register(
                    identifier = s.identifier,
                    password = s.password,
                    displayName = s.displayName,
                    telegramHandle = s.telegramHandle,
                    deviceId = deviceId,
                    referralCode = s.referralCode,
                ).map { null as String? }
            }
            result
                .onSuccess { challenge ->
                    if (challenge != null) {
                        // The account needs a second factor: keep the form
                        // state and surface the code prompt.
                        _ui.update { it.copy(isLoading = false, twoFactorChallenge = challenge) }
                    } else {
                        // Sync the active service before the UI moves on.
                        account.syncActiveService()
                        _ui.update { it.copy(isLoading = false, signedIn = true) }
                    }
                }
                .onFailure { e -> _ui.update { state -> state.withError(e) } }
        }
    }

    /**
     * Completes the 2FA gate with the pending challenge, the entered code and
     * the same device id.
     */
    fun submitTwoFactor() {
        // Does nothing unless a challenge is pending and the code is not blank.
        val challenge = _ui.value.twoFactorChallenge ?: return
        val code = _ui.value.twoFactorCode
        if (code.isBlank()) return
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            account.completeTwoFactor(challenge, code, deviceId)
                .onSuccess {
                    account.syncActiveService()
                    _ui.update { it.copy(isLoading = false, signedIn = true) }
                }
                .onFailure { e -> _ui.update { state -> state.withError(e) } }
        }
    }

    /**
     * Only the challenge and code are dropped; identifier and password stay for another submit.
     */
    fun cancelTwoFactor() = _ui.update { it.copy(twoFactorChallenge = null, twoFactorCode = "") }
}

/**
 * Normalizes Persian (U+06F0–U+06F9, ۰–۹) and Arabic-Indic (U+0660–U+0669,
 * ٠–٩) digits to ASCII.
 */
internal fun String.toAsciiDigits(): String = map { ch ->
    when (ch.code) {
        in 0x06F0..0x06F9 -> '0' + (ch - '\u06F0')
        in 0x0660..0x0669 -> '0' + (ch - '\u0660')
        else -> ch
    }
}.joinToString("")

/**
 * Prefers the ApiException message and falls back to the throwable's own; each field's message
 * list is joined with spaces, so ["too short", "no digit"] becomes "too short no digit", and a
 * null map gives no field errors.
 */
private fun AuthUiState.withError(e: Throwable): AuthUiState {
    val api = e as? ApiException
    return copy(
        isLoading = false,
        error = api?.message ?: e.message,
        errorCode = api?.code,
        fieldErrors = api?.fieldErrors.orEmpty().mapValues { (_, v) -> v.joinToString(" ") },
    )
}
