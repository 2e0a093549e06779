/*
 * Holds store-wide settings: name and logo, support contacts, an optional announcement, a signup
 * switch, version codes with an update link, and card payment details.
 */
package com.alsarix.client.data.model

/**
 * Every field has a default, so partial data still builds a usable instance.
 */
data class StoreInfo(
    val name: String? = null,
    val logoUrl: String? = null,
    val supportTelegram: String? = null,
    val supportUrl: String? = null,
    val announcement: Announcement? = null,
    val signupEnabled: Boolean = true,
    val latestVersionCode: Int = 1,
    val latestVersionName: String? = null,
    val minSupportedVersionCode: Int = 1,
    val updateUrl: String? = null,
    val cardNumber: String? = null,
    val cardHolder: String? = null,
    val bankName: String? = null,
)
