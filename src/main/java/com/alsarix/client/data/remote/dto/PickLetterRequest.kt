/*
 * Request body with one required letter string; no default, so callers must supply it.
 */
package com.alsarix.client.data.remote.dto

data class PickLetterRequest(
    val letter: String,
)
