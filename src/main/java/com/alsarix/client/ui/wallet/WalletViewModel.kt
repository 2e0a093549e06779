/*
 * Holds the wallet screen's state in one StateFlow and moves a top-up through amount entry,
 * bank-transfer instructions and receipt upload. Each public method first writes a loading or
 * submitting flag to the state, then launches a repository call in viewModelScope and writes the
 * result or an error message back. The wallet reloads on creation and after each completed top-up.
 * sendReceipt needs the instructions that requestTopUp or resumePendingTopUp stored, plus a picked
 * receipt Uri.
 */
package com.alsarix.client.ui.wallet

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.R
import com.alsarix.client.data.repository.AccountRepository
import java.io.File
import kotlin.io.copyTo
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class WalletViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    /**
     * The only writable state; every method changes it through update, so concurrent coroutine
     * writes each apply to the latest value.
     */
    private val _ui = MutableStateFlow(WalletUiState())
    val ui: StateFlow<WalletUiState> = _ui.asStateFlow()

    init {
        refresh()
    }

    private fun string(resId: Int): String = getApplication<Application>().getString(resId)

    /**
     * Clears any earlier error before loading. A failed load keeps the previously loaded wallet in
     * the state.
     */
    fun refresh() {
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            account.wallet()
                .onSuccess { w -> _ui.update { it.copy(isLoading = false, wallet = w) } }
                .onFailure { t ->
                    _ui.update { it.copy(isLoading = false, error = t.userMessage(getApplication())) }
                }
        }
    }

    fun startTopUp() {
        // Clears the amount typed during any earlier flow so the entry step always starts empty.
        _ui.update { it.copy(step = TopUpStep.AMOUNT, amountToman = "", error = null) }
    }

    fun cancelTopUp() {
        // Leaves error and wallet untouched, so a message from a failed call survives cancelling.
        _ui.update {
            it.copy(
                step = TopUpStep.NONE,
                amountToman = "",
                instructions = null,
                receiptUri = null,
                trackingNumber = "",
            )
        }
    }

    fun onAmount(value: String) {
        // Strips separators and other characters, e.g. "1,200,000" becomes "1200000". The
        // nine-digit cap keeps the value below Int's maximum of 2,147,483,647.
        val digits = value.filter(Char::isDigit).take(MAX_AMOUNT_DIGITS)
        _ui.update { it.copy(amountToman = digits, error = null) }
    }

    fun onReceiptPicked(uri: Uri?) = _ui.update { it.copy(receiptUri = uri, error = null) }

    fun onTrackingNumber(value: String) = _ui.update { it.copy(trackingNumber = value) }

    /** Step 1: request the top-up and move on to the transfer instructions step. */
    fun requestTopUp() {
        val state = _ui.value
        // An invalid or unparsable amount returns silently without touching the state.
        if (!state.amountValid) return
        val amountToman = state.amountTomanValue ?: return
        _ui.update { it.copy(isSubmitting = true, error = null) }
        viewModelScope.launch {
            account.requestTopUp(amountToman)
                .onSuccess { instructions ->
                    _ui.update {
                        it.copy(
                            isSubmitting = false,
                            instructions = instructions,
                            step = TopUpStep.TRANSFER,
                        )
                    }
                }
                .onFailure { t ->
                    _ui.update { it.copy(isSubmitting = false, error = t.userMessage(getApplication())) }
                }
        }
    }

    /** Requests transfer instructions again for the wallet's pending top-up amount. */
    fun resumePendingTopUp() {
        val pending = _ui.value.wallet?.pendingTopUp ?: return
        // The pending amount is divided by 10 and truncated, e.g. an amountMinor of 1,500,005
        // requests 150,000 toman.
        val amountToman = (pending.amountMinor / 10).toInt()
        _ui.update { it.copy(isSubmitting = true, error = null) }
        viewModelScope.launch {
            account.requestTopUp(amountToman)
                .onSuccess { instructions ->
                    _ui.update {
                        it.copy(
                            isSubmitting = false,
                            instructions = instructions,
                            step = TopUpStep.TRANSFER,
                        )
                    }
                }
                .onFailure { t ->
                    _ui.update { it.copy(isSubmitting = false, error = t.userMessage(getApplication())) }
                }
        }
    }

    /** Step 2: upload the payment receipt (plus tracking number). */
    fun sendReceipt() {
        // This snapshot supplies the tracking number sent below, so edits made while the upload
        // runs are not sent.
        val state = _ui.value
        val uri = state.receiptUri ?: return
        // Without stored instructions there is no paymentId, and the call does nothing.
        val paymentId = state.instructions?.paymentId ?: return
        _ui.update { it.copy(isSubmitting = true, error = null) }
        viewModelScope.launch {
            // The copy runs on the IO dispatcher because it reads the content stream and writes a
            // file.
            val imageFile = withContext(Dispatchers.IO) { copyToCache(uri) }
            if (imageFile == null) {
                _ui.update { it.copy(isSubmitting = false, error = string(R.string.pay_image_failed)) }
                return@launch
            }
            account.submitTopUpReceipt(paymentId, imageFile, state.trackingNumber)
                .onSuccess {
                    _ui.update { it.copy(isSubmitting = false, step = TopUpStep.DONE) }
                    // Reloads the wallet so the balance and any pending top-up reflect the
                    // accepted receipt.
                    refresh()
                }
                .onFailure { t ->
                    _ui.update { it.copy(isSubmitting = false, error = t.userMessage(getApplication())) }
                }
            // Runs after both success and failure, so the cached copy never outlives a single
            // upload attempt.
            imageFile.delete()
        }
    }

    fun finish() {
        // Resets the same fields as cancelTopUp, then reloads the wallet.
        _ui.update {
            it.copy(
                step = TopUpStep.NONE,
                amountToman = "",
                instructions = null,
                receiptUri = null,
                trackingNumber = "",
            )
        }
        refresh()
    }

    // Copies a picked content Uri into cacheDir so a File can be handed to the repository;
    // null when the copy fails or ends up empty.
    private fun copyToCache(uri: Uri): File? = runCatching {
        val ctx = getApplication<Application>()
        // The millisecond timestamp gives each copy its own name in cacheDir.
        val out = File(ctx.cacheDir, "topup-${System.currentTimeMillis()}.jpg")
        // A null stream makes the function return null, and an exception inside runCatching also
        // becomes null.
        ctx.contentResolver.openInputStream(uri)?.use { input ->
            out.outputStream().use { input.copyTo(it) }
        } ?: return null
        // An empty copy counts as a failure, so sendReceipt shows the image error.
        if (out.length() > 0L) out else null
    }.getOrNull()

    private companion object {
        const val MAX_AMOUNT_DIGITS = 9
    }
}
