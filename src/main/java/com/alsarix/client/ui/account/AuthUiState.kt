package com.alsarix.client.ui.account

import com.alsarix.client.data.model.StoreInfo

/**
 * A default-constructed state draws a fresh Captcha.random(), while copy() keeps the current one.
 * The display name is trimmed before its length checks but the password is not: "ab " counts as 2
 * chars, so nameTooShort is true and canSubmit is false, yet a password of eight spaces still passes
 * the length check.
 */
data class AuthUiState(
    val mode: AuthMode = AuthMode.SIGN_IN,
    val identifier: String = "",
    val password: String = "",
    val displayName: String = "",
    val telegramHandle: String = "",
    val referralCode: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    // Raw backend error code.
    val errorCode: String? = null,
    val fieldErrors: Map<String, String> = emptyMap(),
    // Non-null while a two-factor challenge is pending.
    val twoFactorChallenge: String? = null,
    val twoFactorCode: String = "",
    val store: StoreInfo? = null,
    val signedIn: Boolean = false,
    // The stay-logged-in choice. Not part of [canSubmit].
    val rememberMe: Boolean = true,
    // CAPTCHA gating the form; [captchaAnswer] is the user's input for it.
    val captcha: Captcha = Captcha.random(),
    val captchaAnswer: String = "",
    val captchaFailed: Boolean = false,
) {
    /** Whether [captchaAnswer] currently equals the true answer (digits normalized). */
    val captchaSolved: Boolean
        get() = captchaAnswer.trim().toAsciiDigits().toIntOrNull() == captcha.answer

    /**
     * Sign-up-only: the name is partially typed but shorter than the 3-char minimum.
     * False on sign-in or while the field is still empty.
     */
    val nameTooShort: Boolean
        get() = mode == AuthMode.SIGN_UP && displayName.isNotEmpty() && displayName.trim().length < 3

    /**
     * Whether the form may be submitted: not loading, a non-blank identifier, a password of at
     * least 8 chars (what a password change accepts), a solved captcha and, on sign-up, a display name of at least 3 chars.
     */
    val canSubmit: Boolean
        get() = !isLoading &&
            identifier.isNotBlank() &&
            password.length >= 8 &&
            captchaSolved &&
            (mode == AuthMode.SIGN_IN || displayName.trim().length >= 3)

    /** True when the backend reported this account as suspended or banned. */
    val isBlocked: Boolean
        get() = errorCode == "ACCOUNT_SUSPENDED" || errorCode == "ACCOUNT_BANNED"
}
