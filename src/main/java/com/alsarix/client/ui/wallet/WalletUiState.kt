package com.alsarix.client.ui.wallet

import android.net.Uri

import com.alsarix.client.data.model.PaymentInstructions
import com.alsarix.client.data.model.Wallet

/**
 * Everything the wallet screen needs to render, including the state of the top-up flow.
 */
data class WalletUiState(
    val wallet: Wallet? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
    val step: TopUpStep = TopUpStep.NONE,
    /** Amount as typed by the user; only its digits are used for the numeric value. */
    val amountToman: String = "",
    val instructions: PaymentInstructions? = null,
    val receiptUri: Uri? = null,
    val trackingNumber: String = "",
    val isSubmitting: Boolean = false,
) {
    /**
     * Non-digits such as separators are dropped. Null when nothing is left or the digits overflow
     * Int.
     */
    val amountTomanValue: Int? get() = amountToman.filter { it.isDigit() }.toIntOrNull()
    /**
     * Null counts as 0, so empty or overflowing input is never valid.
     */
    val amountValid: Boolean get() = (amountTomanValue ?: 0) >= 1000
    val canSendReceipt: Boolean get() = receiptUri != null && !isSubmitting
}
