/*
 * Carries one emoji for a reaction request, and the emoji may be null.
 */
package com.alsarix.client.data.remote.dto

data class ReactRequest(val emoji: String?)
