/*
 * Holds a payment id and status for a receipt, both nullable and defaulting to null.
 */
package com.alsarix.client.data.remote.dto

data class ReceiptResultDto(val paymentId: String? = null, val status: String? = null)
