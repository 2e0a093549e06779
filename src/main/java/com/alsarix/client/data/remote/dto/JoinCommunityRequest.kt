/*
 * Carries one optional name that defaults to null when left out.
 */
package com.alsarix.client.data.remote.dto

data class JoinCommunityRequest(
    val name: String? = null
)
