package com.alsarix.client.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.model.WelcomeGift
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The welcome gift dialog: the gift to show once an account is signed in, null when there is none.
 * Dismissing it tells the server, so it does not come back.
 */
class WelcomeGiftViewModel(private val account: AccountRepository) : ViewModel() {

    private val _gift = MutableStateFlow<WelcomeGift?>(null)
    val gift: StateFlow<WelcomeGift?> = _gift.asStateFlow()

    init {
        viewModelScope.launch {
            account.signedIn.distinctUntilChanged().collect { signedIn ->
                _gift.value = if (signedIn) account.welcomeGift().getOrNull() else null
            }
        }
    }

    fun dismiss() {
        _gift.value = null
        viewModelScope.launch { account.dismissWelcomeGift() }
    }
}
