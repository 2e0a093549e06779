/*
 * Holds support contact details; telegram and url are both nullable strings and default to null.
 */
package com.alsarix.client.data.remote.dto

data class SupportDto(
    val telegram: String? = null,
    val url: String? = null,
)
