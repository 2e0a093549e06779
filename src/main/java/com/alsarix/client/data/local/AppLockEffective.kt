/*
 * App lock takes effect only when it is enabled and biometrics are available.
 */
package com.alsarix.client.data.local

internal suspend fun AppPreferences.appLockEffective(enabled: Boolean, biometricAvailable: Boolean): Boolean =
    enabled && biometricAvailable
