package com.alsarix.client.ui.vip

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Drives the VIP screen: loads the offer and wallet balance, buys VIP, and
 *  runs the family actions (gift, invite, accept, remove) together with the
 *  family members and incoming invitations. */
class VipViewModel(
    app: Application,
    private val account: AccountRepository,
) : AndroidViewModel(app) {
    private val _ui = MutableStateFlow(VipUiState())
    val ui: StateFlow<VipUiState> = _ui.asStateFlow()

    init {
        load()
        loadFamily()
    }

    fun load() {
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // The refresh result is not checked; the offer is loaded even if the refresh failed.
            account.refreshAccount()
            val offer = account.vip()
            // A failed wallet request does not fail the load; the balance then shows as 0.
            val balance = account.wallet().getOrNull()?.balanceMinor ?: 0L
            offer.onSuccess { o ->
                _ui.update { it.copy(isLoading = false, offer = o, balanceMinor = balance, error = null) }
            }.onFailure { t ->
                _ui.update { it.copy(isLoading = false, error = t.message(getApplication())) }
            }
        }
    }

    fun buy(months: Int) {
        // Only one purchase runs at a time; `buying` holds the months being bought and is null
        // when idle, so a second tap is dropped.
        if (_ui.value.buying != null) return
        // Capture whether this purchase extends an already active VIP before
        // the purchase changes the state.
        val isExtension = _ui.value.offer.status.isVip
        _ui.update { it.copy(buying = months, error = null) }
        viewModelScope.launch {
            account.buyVip(months).onSuccess {
                // Reload to show the new state, then signal the one-shot
                // purchased banner.
                load()
                // `load()` launches its own coroutine, so `buying` is cleared and the banner is
                // set without waiting for the reload to finish.
                _ui.update { it.copy(buying = null, purchased = PurchaseOutcome(isExtension)) }
            }.onFailure { t ->
                _ui.update { it.copy(buying = null, error = t.message(getApplication())) }
            }
        }
    }

    /** Clear the one-shot purchased flag once the banner has been shown. */
    fun consumePurchased() {
        _ui.update { it.copy(purchased = null) }
    }

    fun dismissError() {
        _ui.update { it.copy(error = null) }
    }

    fun dismissNotice() {
        _ui.update { it.copy(notice = null) }
    }

    /** Load this account's family and its incoming invitations; a request
     *  that fails keeps the previously shown value. */
    fun loadFamily() = viewModelScope.launch {
        val family = account.vipFamily().getOrNull()
        val invites = account.vipInvitations().getOrNull()
        _ui.update { state ->
            state.copy(
                family = family ?: state.family,
                invitations = invites ?: state.invitations,
            )
        }
    }

    fun gift(displayName: String, months: Int) = familyAction {
        // A null recipient puts an empty name into the notice.
        account.giftVip(displayName, months).map { it.recipient.orEmpty().let { r -> getApplication<Application>().getString(R.string.vip_gift_sent, r) } }
    }

    fun invite(displayName: String) = familyAction {
        account.inviteFamily(displayName).map { getApplication<Application>().getString(R.string.vip_family_invited, displayName) }
    }

    fun acceptInvite(id: String) = familyAction {
        account.acceptFamilyInvite(id).map { getApplication<Application>().getString(R.string.vip_family_accepted) }
    }

    fun removeMember(id: String) = familyAction {
        account.removeFamilyMember(id).map { getApplication<Application>().getString(R.string.vip_family_removed) }
    }

    /** Turn VIP auto-renew on or off for the given plan length. */
    fun setAutoRenew(enabled: Boolean, months: Int) = viewModelScope.launch {
        // On failure the shown auto-renew value stays unchanged and only the error is set.
        account.setVipAutoRenew(enabled, months).onSuccess { result ->
            _ui.update { it.copy(autoRenew = result) }
        }.onFailure { t ->
            _ui.update { it.copy(error = t.message(getApplication())) }
        }
    }

    /** Run one family action, surface its confirmation (or its error), and
     *  refresh both the VIP offer and the family state. Ignored while another
     *  family action is still running. */
    private fun familyAction(block: suspend () -> Result<String>) = viewModelScope.launch {
        // A second family action started while the flag is set returns without running its block,
        // so its request is never sent.
        if (_ui.value.familyBusy) return@launch
        _ui.update { it.copy(familyBusy = true, error = null) }
        block().onSuccess { notice ->
            _ui.update { it.copy(familyBusy = false, notice = notice) }
            load()
            loadFamily()
        }.onFailure { t ->
            _ui.update { it.copy(familyBusy = false, error = t.message(getApplication())) }
        }
    }

    private fun Throwable.message(app: Application): String = when {
        // The insufficient-balance code gets its own localized text. Any other error uses the
        // API's display message, then the exception message, then the generic purchase-failed
        // text.
        this is ApiException && code == "INSUFFICIENT_BALANCE" -> app.getString(R.string.vip_insufficient)
        else -> (this as? ApiException)?.displayMessage ?: message ?: app.getString(R.string.vip_purchase_failed)
    }
}
