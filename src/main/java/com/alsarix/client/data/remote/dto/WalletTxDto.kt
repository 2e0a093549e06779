/*
 * One wallet transaction, with its amount and resulting balance as minor-unit strings; every field
 * defaults to null.
 */
package com.alsarix.client.data.remote.dto

data class WalletTxDto(
    val id: String? = null,
    val kind: String? = null,
    val direction: String? = null,
    val amountMinor: String? = null,
    val balanceAfterMinor: String? = null,
    val description: String? = null,
    val createdAt: String? = null
)
