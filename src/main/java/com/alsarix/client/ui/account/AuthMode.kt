/*
 * Selects which variant of the auth form applies: sign-in or sign-up.
 */
package com.alsarix.client.ui.account

enum class AuthMode { SIGN_IN, SIGN_UP }
