package com.alsarix.client.data.remote.dto

/** Store branding: name, slug, logo and support policy. */
data class StoreDto(
    val name: String? = null,
    val slug: String? = null,
    val logoUrl: String? = null,
    val supportPolicy: String? = null
)
