/*
 * Groups five nullable sections (store, support, payment, announcement and version), while
 * signupEnabled defaults to true unless it is set.
 */
package com.alsarix.client.data.remote.dto

data class BootstrapDto(
    val store: StoreDto? = null,
    val support: SupportDto? = null,
    val payment: PaymentInfoDto? = null,
    val announcement: AnnouncementDto? = null,
    val version: VersionDto? = null,
    val signupEnabled: Boolean = true,
)
