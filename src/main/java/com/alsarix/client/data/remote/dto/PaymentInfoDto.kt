/*
 * Carries payment method and bank details; every field is a nullable string defaulting to null.
 */
package com.alsarix.client.data.remote.dto

data class PaymentInfoDto(
    val method: String? = null,
    val bankName: String? = null,
    val cardNumber: String? = null,
    val cardHolder: String? = null,
    val sheba: String? = null,
)
