/*
 * Wallet snapshot whose three Long amounts default to zero, with no pending top-up and an empty
 * transaction list.
 */
package com.alsarix.client.data.model

data class Wallet(val balanceMinor: Long = 0, val totalToppedUpMinor: Long = 0,
                  val totalSpentMinor: Long = 0, val pendingTopUp: PendingTopUp? = null,
                  val transactions: List<WalletEntry> = emptyList())
