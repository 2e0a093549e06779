package com.alsarix.client.ui.store

/**
 * Reordering entries changes their ordinal values and anything compared by them.
 */
enum class StoreStep {
    CATEGORIES,
    PLANS,
    PAYMENT,
    DONE,
    /** Plan paid from the account balance. */
    PAID_FROM_BALANCE,
}
