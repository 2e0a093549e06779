/*
 * Holds the UI's login state and handles logout, stopping the VPN before the session is cleared.
 */
package com.alsarix.client.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.repository.AuthRepository
import com.alsarix.client.service.VpnManager
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SessionViewModel(private val auth: AuthRepository) : ViewModel() {
    /**
     * Reads false until the repository emits, and stays collected upstream for five seconds after
     * the last subscriber leaves.
     */
    val isLoggedIn: StateFlow<Boolean> = auth.isLoggedIn()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    fun logout(context: Context) {
        VpnManager.stopVpn(context.applicationContext)
        viewModelScope.launch { auth.logout() }
    }
}
