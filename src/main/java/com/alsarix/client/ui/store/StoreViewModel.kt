/*
 * Holds the whole store screen as one StoreUiState in a StateFlow that the UI observes, and every
 * action replaces it with a modified copy. Creating the view model loads the plans and wallet
 * balance. It also listens to PendingPayment, which can open the payment step directly. The user
 * picks a mode, country, category and plan, then optionally a coupon that is checked after a pause
 * in typing. placeOrder ends in PAID_FROM_BALANCE or PAYMENT, and sendReceipt then uploads a
 * cached copy of the picked image and moves to DONE.
 */
package com.alsarix.client.ui.store

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.R
import com.alsarix.client.data.model.Plan
import com.alsarix.client.data.model.PlanCategory
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.repository.AccountRepository
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives the purchase flow: category → plan (with optional coupon) →
 * payment instructions → receipt upload.
 */
class StoreViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    /**
     * Every write goes through update, so each change is an atomic read-modify-write and
     * concurrent coroutines don't lose each other's fields.
     */
    private val _ui = MutableStateFlow(StoreUiState())
    val ui: StateFlow<StoreUiState> = _ui.asStateFlow()

    init {
        loadPlans()
        // Payment instructions handed over from elsewhere open the PAYMENT step
        // directly. Cleared so a re-entry to the store doesn't re-open them.
        viewModelScope.launch {
            PendingPayment.instructions.filterNotNull().collect { inst ->
                PendingPayment.clear()
                // The submitting flag and order error are cleared so that handed-over instructions
                // replace whatever the screen was doing.
                _ui.update { it.copy(step = StoreStep.PAYMENT, instructions = inst, error = null, isSubmitting = false, orderError = null) }
            }
        }
    }

    fun loadPlans() {
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // Plans and wallet are fetched one after the other in the same coroutine, so the
            // balance arrives only after the plan result has been applied.
            account.plans().onSuccess { plans ->
                _ui.update { it.copy(plans = plans, isLoading = false) }
            }.onFailure { e ->
                _ui.update { it.copy(isLoading = false, error = e.userMessage(getApplication())) }
            }
            // Best-effort: a failure to load the wallet balance is ignored and
            // never blocks plan loading.
            account.wallet().onSuccess { w ->
                _ui.update { s ->
                    val covered = s.selectedPlan?.let { w.balanceMinor >= it.priceMinor } ?: false
                    // For example, a balance of 5000 and a price of 4000 give useBalance true, and
                    // with no plan selected it is false. This replaces any earlier choice made
                    // through setUseBalance.
                    s.copy(balanceMinor = w.balanceMinor, useBalance = covered)
                }
            }
        }
    }

    fun setUseBalance(use: Boolean) {
        _ui.update { it.copy(useBalance = use) }
    }

    fun selectCategory(category: PlanCategory?) {
        // The selected plan is dropped because it may not belong to the new category.
        _ui.update { it.copy(category = category, selectedPlan = null, couponError = null) }
    }

    fun selectCountry(code: String?) {
        // A new country invalidates both the category and the plan chosen under the old one.
        _ui.update { it.copy(selectedCountry = code, category = null, selectedPlan = null, couponError = null) }
    }

    /**
     * Shows the plan list for the picked server mode, clearing any country,
     * category and selection.
     */
    fun openConfigs(mode: ServerMode) {
        _ui.update {
            it.copy(
                serverMode = mode,
                selectedCountry = null,
                step = StoreStep.PLANS,
                category = null,
                selectedPlan = null,
                couponError = null,
                orderError = null,
            )
        }
    }

    fun backToCategories() {
        // couponCode, serverMode and selectedCountry are left as they were.
        _ui.update { it.copy(step = StoreStep.CATEGORIES, selectedPlan = null, couponError = null) }
    }

    fun selectPlan(plan: Plan) {
        // Spending the balance is preselected only when it covers the full price, e.g. 3000
        // against 4000 gives false.
        _ui.update { it.copy(selectedPlan = plan, couponError = null, orderError = null, useBalance = it.balanceMinor >= plan.priceMinor) }
    }

    fun clearSelection() {
        // This cancels any pending coupon check so that a late result can't write a discount after
        // the selection is gone.
        couponJob?.cancel()
        _ui.update {
            it.copy(
                selectedPlan = null,
                couponCode = "",
                couponError = null,
                couponDiscountMinor = null,
                couponChecking = false,
                orderError = null,
            )
        }
    }

    /**
     * Holds the single in-flight coupon check, and each keystroke replaces it.
     */
    private var couponJob: Job? = null

    /** Debounced coupon preview with live discount; a failed code shows its error. */
    fun onCoupon(value: String) {
        couponJob?.cancel()
        // The old discount is cleared straight away, so a discount for a previous code is never
        // shown beside the new text.
        _ui.update { it.copy(couponCode = value, couponError = null, couponDiscountMinor = null, couponChecking = false) }
        // Without a selected plan, the code is stored but not checked.
        val plan = _ui.value.selectedPlan ?: return
        val code = value.trim()
        if (code.isBlank()) return
        couponJob = viewModelScope.launch {
            // Typing again within 600 ms cancels the job during this delay, so typing "AB" then
            // "ABC" 200 ms later sends only "ABC".
            delay(COUPON_DEBOUNCE_MS)
            _ui.update { it.copy(couponChecking = true) }
            account.previewCoupon(plan.id, code).onSuccess { discount ->
                _ui.update { it.copy(couponChecking = false, couponDiscountMinor = discount) }
            }.onFailure { e ->
                if (e is CancellationException) return@onFailure
                // A cancelled check is skipped above, so a replaced check never shows an error.
                // Server ApiException text is shown as is, and other failures go through
                // userMessage.
                _ui.update {
                    it.copy(
                        couponChecking = false,
                        couponError = (e as? ApiException)?.message ?: e.userMessage(getApplication()),
                    )
                }
            }
        }
    }

    fun placeOrder() {
        val plan = _ui.value.selectedPlan ?: return
        _ui.update { it.copy(isSubmitting = true, orderError = null, couponError = null) }
        viewModelScope.launch {
            // couponCode and useBalance are read here, after the submitting update, and the coupon
            // is sent as stored rather than trimmed.
            account.buy(plan.id, _ui.value.couponCode, _ui.value.useBalance).onSuccess { instructions ->
                // A balance-only order returns no instructions (the wallet covered
                // it) → done. Otherwise show the payment instructions.
                if (instructions == null) {
                    _ui.update { it.copy(isSubmitting = false, step = StoreStep.PAID_FROM_BALANCE) }
                } else {
                    _ui.update { it.copy(isSubmitting = false, step = StoreStep.PAYMENT, instructions = instructions) }
                }
            }.onFailure { e ->
                val code = (e as? ApiException)?.code.orEmpty()
                // Any error code containing "COUPON" in any case, e.g. "coupon_expired", goes to
                // the coupon field. A non-ApiException yields an empty code and lands in
                // orderError.
                if (code.contains("COUPON", ignoreCase = true)) {
                    _ui.update { it.copy(isSubmitting = false, couponError = (e as? ApiException)?.message) }
                } else {
                    _ui.update { it.copy(isSubmitting = false, orderError = e.userMessage(getApplication())) }
                }
            }
        }
    }

    fun onReceiptPicked(uri: Uri?) {
        _ui.update { it.copy(receiptUri = uri, error = null) }
    }

    fun onTrackingNumber(value: String) {
        _ui.update { it.copy(trackingNumber = value) }
    }

    fun onPayerName(value: String) {
        _ui.update { it.copy(payerName = value) }
    }

    fun sendReceipt() {
        val s = _ui.value
        // Without both a picked image and a payment id from the instructions, the call does
        // nothing.
        val uri = s.receiptUri ?: return
        val paymentId = s.instructions?.paymentId ?: return
        _ui.update { it.copy(isSubmitting = true, error = null) }
        viewModelScope.launch {
            // The content resolver read and file write run on the IO dispatcher, off the main
            // thread.
            val file = withContext(Dispatchers.IO) { copyToCache(uri) }
            if (file == null) {
                _ui.update {
                    it.copy(isSubmitting = false, error = getApplication<Application>().getString(R.string.pay_image_failed))
                }
                return@launch
            }
            // This uses the snapshot s taken before launch, so edits to the tracking number or
            // payer name made after tapping are not sent.
            account.submitReceipt(paymentId, file, s.trackingNumber, s.payerName)
                .onSuccess { _ui.update { state -> state.copy(isSubmitting = false, step = StoreStep.DONE) } }
                .onFailure { e ->
                    _ui.update { state -> state.copy(isSubmitting = false, error = e.userMessage(getApplication())) }
                }
            // The cached copy is deleted after the submission, whether it succeeded or failed.
            file.delete()
        }
    }

    /** Resets the flow, keeping the loaded plans. */
    fun reset() {
        // Everything else returns to defaults. isLoading is false because the kept plans are
        // already loaded.
        _ui.update { StoreUiState(plans = it.plans, isLoading = false) }
    }

    /** Copies the picked receipt image to cache; null if it can't be read or is empty. */
    private fun copyToCache(uri: Uri): File? = runCatching {
        // runCatching turns any read or write exception into a null result.
        val app = getApplication<Application>()
        // The timestamp keeps repeated uploads from colliding, and the .jpg name is used whatever
        // the source type is.
        val out = File(app.cacheDir, "receipt-${System.currentTimeMillis()}.jpg")
        // A null stream from openInputStream returns null from copyToCache itself, because the
        // lambda is inline.
        app.contentResolver.openInputStream(uri)?.use { input ->
            out.outputStream().use { input.copyTo(it) }
        } ?: return null
        // An image that copied zero bytes counts as unreadable.
        out.takeIf { it.length() > 0 }
    }.getOrNull()

    private companion object {
        // The debounce pause, in milliseconds, that onCoupon waits before checking a code.
        const val COUPON_DEBOUNCE_MS = 600L
    }
}
