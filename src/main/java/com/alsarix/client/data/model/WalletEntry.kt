package com.alsarix.client.data.model

/** یک ردیف کارتکس؛ جهت با [isCredit]. */
data class WalletEntry(
    val id: String,
    val kind: String,
    val isCredit: Boolean,
    val amountMinor: Long,
    val description: String? = null,
    val createdAt: String? = null,
)
