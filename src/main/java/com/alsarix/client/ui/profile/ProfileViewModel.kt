/*
 * Holds the profile screen's state in one MutableStateFlow of ProfileUiState and changes it only
 * through copy-based updates, called from UI callbacks and from coroutines in viewModelScope. Most
 * actions first set a busy flag, or add a service id to a set, without suspending, then launch an
 * AccountRepository call and fold its Result into new data or a localized error message.
 * Construction starts refresh, which loads the profile together with store info, services, points
 * and equipped cosmetics. Renewal payment instructions go out through PendingPayment, followed by
 * the one-shot renewalReady signal. The view model itself is passed to ProfileViewModelAvatar and
 * to a top-level changeSuspension.
 */
package com.alsarix.client.ui.profile

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.R
import com.alsarix.client.data.model.ServiceSummary
import com.alsarix.client.data.repository.AccountRepository
import com.alsarix.client.ui.store.PendingPayment
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel(
    application: Application,
    internal val account: AccountRepository,
) : AndroidViewModel(application) {

    /**
     * Every change goes through update, so an update from a finished coroutine applies to the
     * latest state. It does not overwrite fields changed since that coroutine started.
     */
    internal val _ui = MutableStateFlow(ProfileUiState())
    val ui: StateFlow<ProfileUiState> = _ui.asStateFlow()

    // One-shot signal that a renewal's payment instructions were handed to
    // PendingPayment.
    private val _renewalReady = MutableSharedFlow<Unit>()
    /**
     * The flow has no replay and no buffer. If nothing is collecting, emit returns at once and the
     * signal is dropped. If a collector is active, emit suspends until the collector has received
     * it.
     */
    val renewalReady: SharedFlow<Unit> = _renewalReady.asSharedFlow()

    /**
     * Resolves against the Application context and spreads the varargs as format arguments.
     * syncService uses this to put the server count into its message.
     */
    private fun string(@StringRes resId: Int, vararg args: Any): String =
        getApplication<Application>().getString(resId, *args)

    init {
        // Runs on construction, so the first collector already sees isLoading set to true.
        refresh()
    }

    /// Opens or closes a panel; opening one lazily loads its data.
    fun togglePanel(panel: ProfilePanel) {
        // Reads the open state before toggling it, because the branch below must know whether this
        // call opened or closed the panel.
        val open = panel in _ui.value.openPanels
        _ui.update { it.copy(openPanels = if (open) it.openPanels - panel else it.openPanels + panel) }
        if (open) return
        when (panel) {
            // Failed loads leave the referral as null and the tickets list empty. Closing and
            // reopening the panel therefore retries the load.
            ProfilePanel.REFERRAL -> if (_ui.value.referral == null) loadReferral()
            ProfilePanel.SUPPORT -> if (_ui.value.tickets.isEmpty()) loadTickets()
            else -> Unit
        }
    }

    fun onCurrentPassword(value: String) =
        _ui.update { it.copy(currentPassword = value, passwordError = null, passwordSaved = null) }

    fun onNewPassword(value: String) =
        _ui.update { it.copy(newPassword = value, passwordError = null, passwordSaved = null) }

    fun onRepeatPassword(value: String) =
        _ui.update { it.copy(repeatPassword = value, passwordError = null, passwordSaved = null) }

    fun changePassword() {
        // Takes a snapshot before launching, so the request sends the values as they were when the
        // user tapped.
        val state = _ui.value
        if (!state.canChangePassword) return
        _ui.update { it.copy(isChangingPassword = true, passwordError = null, passwordSaved = null) }
        viewModelScope.launch {
            account.changePassword(state.currentPassword, state.newPassword).fold(
                onSuccess = {
                    _ui.update {
                        // Clears all three fields only on success. On failure the user's input
                        // stays for a retry.
                        it.copy(
                            currentPassword = "",
                            newPassword = "",
                            repeatPassword = "",
                            isChangingPassword = false,
                            passwordSaved = string(R.string.security_password_done),
                        )
                    }
                },
                onFailure = { error ->
                    _ui.update {
                        it.copy(isChangingPassword = false, passwordError = error.userMessage(getApplication()))
                    }
                },
            )
        }
    }

    private fun loadReferral() {
        // Stops a second request while one is in flight, for example when the panel is toggled
        // quickly.
        if (_ui.value.referralLoading) return
        _ui.update { it.copy(referralLoading = true) }
        viewModelScope.launch {
            // getOrNull turns a failure into null, so the UI cannot tell a failed load from having
            // no referral, and no error is shown.
            val referral = account.referral().getOrNull()
            _ui.update { it.copy(referral = referral, referralLoading = false) }
        }
    }

    private fun loadTickets() {
        if (_ui.value.ticketsLoading) return
        _ui.update { it.copy(ticketsLoading = true) }
        viewModelScope.launch {
            // A failure becomes an empty list, the same as having no tickets.
            val tickets = account.tickets().getOrNull() ?: emptyList()
            _ui.update { it.copy(tickets = tickets, ticketsLoading = false) }
        }
    }

    fun refresh() {
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // The five calls run one after another. Only the profile result decides between
            // success and error.
            val profileResult = account.refreshAccount()
            val store = account.storeInfo().getOrNull()
            val services = account.services().getOrNull()
            val points = account.points().getOrNull()
            val cosmetics = account.equippedCosmetics().getOrNull()
            // On success, each optional field that failed to load keeps its previous value: if
            // services() fails, state.services is kept. On a profile failure, all the other
            // fetched values are discarded.
            _ui.update { state ->
                profileResult.fold(
                    onSuccess = { profile ->
                        state.copy(
                            profile = profile,
                            store = store ?: state.store,
                            services = services ?: state.services,
                            points = points ?: state.points,
                            equipped = cosmetics ?: state.equipped,
                            isLoading = false,
                            error = null,
                            displayName = profile.displayName ?: "",
                            telegramHandle = profile.telegramHandle ?: "",
                            bio = profile.bio ?: "",
                        )
                    },
                    onFailure = {
                        state.copy(isLoading = false, error = it.userMessage(getApplication()))
                    },
                )
            }
        }
    }

    /// Opens the inline editor with the form pre-filled from the profile.
    fun startEditing() {
        _ui.update {
            // Copies the current profile into the form and hides any earlier "saved" message.
            it.copy(
                isEditing = true,
                displayName = it.profile?.displayName ?: "",
                telegramHandle = it.profile?.telegramHandle ?: "",
                bio = it.profile?.bio ?: "",
                savedMessage = null,
            )
        }
    }

    fun cancelEditing() {
        _ui.update {
            // Restores only the Telegram handle and the bio from the profile, because those are
            // the fields that save sends. displayName is left unchanged.
            it.copy(
                error = null,
                isEditing = false,
                telegramHandle = it.profile?.telegramHandle ?: "",
                bio = it.profile?.bio ?: "",
            )
        }
    }

    fun onTelegram(value: String) = _ui.update { it.copy(telegramHandle = value) }
    /**
     * Truncates as the user types: input longer than BIO_MAX_LENGTH keeps only its first
     * BIO_MAX_LENGTH characters.
     */
    fun onBio(value: String) = _ui.update { it.copy(bio = value.take(BIO_MAX_LENGTH)) }

    fun toggleService(id: String) = _ui.update {
        // Toggles set membership, so a second tap on the same id collapses the service again.
        val next = if (id in it.expandedServices) it.expandedServices - id else it.expandedServices + id
        it.copy(expandedServices = next)
    }

    /**
     * Suspend and resume both go through changeSuspension, which shares the per-service suspending
     * guard.
     */
    fun suspendService(id: String) = changeSuspension(id) { account.suspendService(id) }
    fun resumeService(id: String) = changeSuspension(id) { account.resumeService(id) }

    fun pickedAvatar(context: Context, uri: Uri) {
        _ui.update { it.copy(error = null) }
        // Clears the old error before handing the context, the URI and this view model to
        // ProfileViewModelAvatar.pick.
        viewModelScope.launch { ProfileViewModelAvatar.pick(context, uri, this@ProfileViewModel) }
    }

    fun cancelPendingAvatar() = _ui.update { it.copy(pendingAvatar = null) }

    fun confirmAvatar() {
        // Does nothing when no avatar is pending.
        val ready = _ui.value.pendingAvatar ?: return
        _ui.update { it.copy(isSaving = true, error = null) }
        viewModelScope.launch { ProfileViewModelAvatar.confirm(ready, this@ProfileViewModel) }
    }

    fun removeAvatar() {
        _ui.update { it.copy(isSaving = true, error = null) }
        viewModelScope.launch {
            account.deleteAvatar().fold(
                onSuccess = {
                    _ui.update { it.copy(isSaving = false, isPickingAvatar = false) }
                    refresh()
                },
                onFailure = { error ->
                    _ui.update {
                        it.copy(isSaving = false, error = error.userMessage(getApplication()))
                    }
                },
            )
        }
    }

    fun setServiceAutoRenew(id: String, enabled: Boolean) = changeSuspension(id) {
        // Maps the success value to null so the call fits the Result<String?> type that
        // changeSuspension expects.
        account.setServiceAutoRenew(id, enabled).map { null }
    }

    fun renewService(id: String, useStoreCredit: Boolean = false) {
        // The suspending set is also the busy guard for renewal. A service id with any change in
        // flight ignores new renewal or suspension requests.
        if (id in _ui.value.suspending) return
        _ui.update { it.copy(suspending = it.suspending + id, error = null) }
        viewModelScope.launch {
            account.renewService(id, useStoreCredit).fold(
                onSuccess = { instructions ->
                    _ui.update { it.copy(suspending = it.suspending - id) }
                    if (instructions == null) {
                        // With no payment instructions, nothing remains to pay, and the profile
                        // and services are reloaded.
                        refresh()
                    } else {
                        PendingPayment.offer(instructions)
                        // Emits only after the instructions are stored in PendingPayment, so a
                        // collector that reacts to the signal can read them.
                        _renewalReady.emit(Unit)
                    }
                },
                onFailure = { error ->
                    _ui.update {
                        it.copy(error = error.userMessage(getApplication()), suspending = it.suspending - id)
                    }
                },
            )
        }
    }

    /**
     * Marks the id as busy and clears the error without suspending. It then launches the top-level
     * changeSuspension with the call, this view model and the id.
     */
    private fun changeSuspension(id: String, call: suspend () -> Result<String?>) {
        if (id in _ui.value.suspending) return
        _ui.update { it.copy(suspending = it.suspending + id, error = null) }
        viewModelScope.launch { changeSuspension(call, this@ProfileViewModel, id) }
    }

    fun openAvatarPicker() = _ui.update { it.copy(isPickingAvatar = true) }
    fun dismissAvatarPicker() = _ui.update { it.copy(isPickingAvatar = false) }

    /// The avatar changes only once the server confirms it; a failure leaves
    /// the old one showing.
    fun pickAvatar(key: String) {
        // Reads the current key before the update, then closes the picker whatever the outcome.
        val current = _ui.value.profile?.avatarKey
        _ui.update { it.copy(isPickingAvatar = false) }
        // Choosing the avatar already in use closes the picker without sending a request.
        if (key == current) return
        viewModelScope.launch {
            account.updateProfile(avatarKey = key).fold(
                onSuccess = { profile -> _ui.update { it.copy(profile = profile) } },
                onFailure = { error -> _ui.update { it.copy(error = error.userMessage(getApplication())) } },
            )
        }
    }

    /// Sends the Telegram handle and the trimmed bio.
    fun save() {
        // Snapshot taken at tap time. Only the bio is trimmed, and displayName is not sent.
        val state = _ui.value
        _ui.update { it.copy(isSaving = true, error = null) }
        viewModelScope.launch {
            account.updateProfile(
                telegramHandle = state.telegramHandle,
                bio = state.bio.trim(),
            ).fold(
                onSuccess = { profile ->
                    _ui.update {
                        it.copy(
                            profile = profile,
                            isEditing = false,
                            savedMessage = string(R.string.profile_saved),
                            isSaving = false,
                        )
                    }
                },
                onFailure = { error ->
                    _ui.update {
                        it.copy(error = error.userMessage(getApplication()), isSaving = false)
                    }
                },
            )
        }
    }

    /// Syncs the active service, then re-fetches the profile.
    fun syncService() {
        _ui.update { it.copy(isSyncing = true, syncMessage = null) }
        viewModelScope.launch {
            account.syncActiveService().fold(
                onSuccess = { servers ->
                    _ui.update {
                        it.copy(
                            isSyncing = false,
                            syncMessage = if (servers > 0) {
                                string(R.string.profile_servers_updated, servers)
                            } else {
                                string(R.string.profile_no_active_service)
                            },
                        )
                    }
                },
                onFailure = { error ->
                    _ui.update { it.copy(isSyncing = false, syncMessage = error.userMessage(getApplication())) }
                },
            )
            // Re-fetches the profile whether the sync succeeded or failed. A failed re-fetch is
            // ignored and the old profile stays.
            account.refreshAccount().onSuccess { profile ->
                _ui.update { it.copy(profile = profile) }
            }
        }
    }

    /// Redeems the maximum redeemable amount of points.
    fun redeemPoints() {
        // Returns when points were never loaded.
        val maxAmount = _ui.value.points?.maxRedeemablePoints ?: return
        // Returns when nothing can be redeemed or a redemption is already running.
        if (maxAmount <= 0 || _ui.value.isRedeeming) return
        _ui.update { it.copy(isRedeeming = true, redeemError = null) }
        viewModelScope.launch {
            account.redeemPoints(maxAmount).fold(
                onSuccess = { result ->
                    val points = account.points().getOrNull()
                    _ui.update {
                        it.copy(
                            points = points ?: it.points,
                            redeemed = result,
                            isRedeeming = false,
                        )
                    }
                },
                onFailure = { error ->
                    _ui.update { it.copy(isRedeeming = false, redeemError = error.userMessage(getApplication())) }
                },
            )
        }
    }

    /**
     * Clears both the result and the error, closing the redemption feedback either way.
     */
    fun dismissRedeemed() = _ui.update { it.copy(redeemed = null, redeemError = null) }

    fun askRemoveService(service: ServiceSummary) = _ui.update { it.copy(removingService = service) }
    fun cancelRemoveService() = _ui.update { it.copy(removingService = null) }

    /// Hides the confirmed service, reloads the list and re-syncs the active service.
    fun removeService() {
        // Returns when no service was chosen for removal.
        val target = _ui.value.removingService ?: return
        // Clears the chosen service before the request, so the confirmation closes at once.
        _ui.update { it.copy(removingService = null) }
        viewModelScope.launch {
            account.hideService(target.id).fold(
                onSuccess = {
                    _ui.update { it.copy(services = it.services.filter { s -> s.id != target.id }) }
                    account.services().getOrNull()?.let { fresh ->
                        _ui.update { it.copy(services = fresh) }
                    }
                    account.syncActiveService()
                },
                onFailure = { error -> _ui.update { it.copy(error = error.userMessage(getApplication())) } },
            )
        }
    }

    /// Clears the session and flags the state as signed out.
    fun signOut() {
        viewModelScope.launch {
            account.signOut()
            // The flag is set only after account.signOut() returns.
            _ui.update { it.copy(signedOut = true) }
        }
    }

    /**
     * This leaves `error` set. Errors are cleared only by the next action that resets them.
     */
    fun dismissMessage() = _ui.update { it.copy(savedMessage = null, syncMessage = null) }
}
