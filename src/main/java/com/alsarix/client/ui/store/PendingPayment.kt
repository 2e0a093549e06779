package com.alsarix.client.ui.store

import com.alsarix.client.data.model.PaymentInstructions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Module-scope handoff of the instructions of a just-created payment,
 * held until they are cleared.
 */
object PendingPayment {
    /**
     * Only offer and clear can change the value; collectors get the read-only view below.
     */
    private val _instructions = MutableStateFlow<PaymentInstructions?>(null)
    val instructions: StateFlow<PaymentInstructions?> = _instructions.asStateFlow()

    /**
     * Replaces any instructions still pending, so only the latest payment is held.
     */
    fun offer(value: PaymentInstructions) {
        _instructions.value = value
    }

    /** Consume the pending instructions. */
    fun clear() {
        _instructions.value = null
    }
}
