/*
 * Wraps one nullable deviceId with no default value, so every caller must pass it explicitly.
 */
package com.alsarix.client.data.remote.dto

data class ClaimTrialRequest(val deviceId: String?)
