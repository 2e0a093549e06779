package com.alsarix.client.ui.store

import android.net.Uri
import com.alsarix.client.data.model.PaymentInstructions
import com.alsarix.client.data.model.Plan
import com.alsarix.client.data.model.PlanCategory
import com.alsarix.client.data.model.PlanLocation

/** Full state of the store screen. */
data class StoreUiState(
    val step: StoreStep = StoreStep.CATEGORIES,
    val plans: List<Plan> = emptyList(),
    val serverMode: ServerMode = ServerMode.MULTI,
    /** Chosen country code in single-server mode; null = still choosing one. */
    val selectedCountry: String? = null,
    val category: PlanCategory? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
    // Order flow:
    val selectedPlan: Plan? = null,
    val couponCode: String = "",
    val couponError: String? = null,
    /** Discount (minor units) of the validated coupon; null when none. */
    val couponDiscountMinor: Long? = null,
    val couponChecking: Boolean = false,
    val orderError: String? = null,
    /** Available balance (minor units). */
    val balanceMinor: Long = 0,
    /** Whether this purchase draws from the balance. */
    val useBalance: Boolean = false,
    val isSubmitting: Boolean = false,
    val instructions: PaymentInstructions? = null,
    val receiptUri: Uri? = null,
    /** Tracking/reference number of the payment. */
    val trackingNumber: String = "",
    /** Name of the payer. */
    val payerName: String = ""
) {
    /**
     * Sending requires a chosen receipt and no submission in flight, which keeps a second tap from
     * sending the same receipt twice. Tracking number and payer name are not checked here.
     */
    val canSendReceipt: Boolean get() = receiptUri != null && !isSubmitting

    /** The available plan pool for the current mode (and chosen country). */
    private val modePlans: List<Plan>
        get() = when (serverMode) {
            // Multi mode takes every multi-location plan regardless of country, so selectedCountry
            // has no effect here.
            ServerMode.MULTI -> plans.filter { it.isMultiLocation }
            // With no country chosen yet, single mode yields an empty pool rather than every
            // single-location plan, so visiblePlans and availableCategories stay empty while
            // isChoosingCountry is true. A plan whose soleLocation is null never matches any
            // country code.
            ServerMode.SINGLE -> selectedCountry?.let { code ->
                plans.filter { !it.isMultiLocation && it.soleLocation?.code == code }
            } ?: emptyList()
        }

    /** Plans to display: mode pool filtered by the selected category. */
    val visiblePlans: List<Plan>
        get() = category?.let { cat ->
            modePlans.filter { it.category == cat }
        } ?: modePlans

    /** The category tabs that actually have plans for the current mode. */
    val availableCategories: List<PlanCategory>
        get() = CATEGORY_ORDER.filter { cat -> modePlans.any { it.category == cat } }

    /** Distinct server countries that have single-location plans. */
    val availableCountries: List<PlanLocation>
        get() = plans
            .filter { !it.isMultiLocation }
            .mapNotNull { it.soleLocation }
            .distinctBy { it.code }
            .sortedBy { it.name }

    /** True when the single-server flow still needs a country chosen. */
    val isChoosingCountry: Boolean
        get() = serverMode == ServerMode.SINGLE && selectedCountry == null

    /** True when the balance alone covers the selected plan. */
    val balanceCoversPlan: Boolean
        get() = selectedPlan?.let { balanceMinor >= it.priceMinor } == true
}
