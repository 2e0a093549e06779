/*
 * Nested in PaymentDto.instructions; gives store, bank, card, sheba and note text, with the amount
 * kept as a string.
 */
package com.alsarix.client.data.remote.dto

data class PaymentInstructionsDto(
    val storeName: String? = null,
    val bankName: String? = null,
    val cardNumber: String? = null,
    val cardHolder: String? = null,
    val sheba: String? = null,
    val amountMinor: String? = null,
    val note: String? = null,
)
