/*
 * Wraps one required word string, which has no default value.
 */
package com.alsarix.client.data.remote.dto

data class GuessWordRequest(val word: String)
