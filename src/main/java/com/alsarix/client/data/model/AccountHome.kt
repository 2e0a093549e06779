package com.alsarix.client.data.model

/**
 * Snapshot for the Account home screen. No service + no pending → needs a purchase; pending but no
 * service → awaiting approval.
 */
data class AccountHome(
    val service: PurchasedService? = null,
    val pendingServices: Int = 0,
    val pendingPayments: Int = 0,
) {
    /**
     * Pending payments count the same as pending services, so an account with either one is never
     * asked to purchase.
     */
    val needsPurchase: Boolean get() = service == null && pendingServices == 0 && pendingPayments == 0
    /**
     * Never true together with needsPurchase, and both are false once a service exists.
     */
    val isAwaitingApproval: Boolean get() = service == null && (pendingServices > 0 || pendingPayments > 0)
}
