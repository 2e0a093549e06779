package com.alsarix.client.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.R
import com.alsarix.client.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Panel sign-in: panel URL and username, or a subscription link instead. [errorRes] is a string
 * resource for input errors, [error] a message from the fetch.
 */
data class LoginUiState(
    val panelUrl: String = "",
    val username: String = "",
    val subscriptionUrl: String = "",
    val withSubscription: Boolean = false,
    val loading: Boolean = false,
    val errorRes: Int? = null,
    val error: String? = null,
    val loggedIn: Boolean = false,
)

class LoginViewModel(private val auth: AuthRepository) : ViewModel() {

    private val _ui = MutableStateFlow(LoginUiState())
    val ui: StateFlow<LoginUiState> = _ui.asStateFlow()

    fun onPanelUrl(value: String) = _ui.update { it.copy(panelUrl = value, errorRes = null, error = null) }
    fun onUsername(value: String) = _ui.update { it.copy(username = value, errorRes = null, error = null) }
    fun onSubscriptionUrl(value: String) = _ui.update { it.copy(subscriptionUrl = value, errorRes = null, error = null) }
    fun setWithSubscription(on: Boolean) = _ui.update { it.copy(withSubscription = on, errorRes = null, error = null) }

    fun login() {
        val s = _ui.value
        if (s.loading) return
        val incomplete = if (s.withSubscription) s.subscriptionUrl.isBlank() else s.panelUrl.isBlank() || s.username.isBlank()
        if (incomplete) {
            _ui.update { it.copy(errorRes = R.string.error_login_incomplete) }
            return
        }
        _ui.update { it.copy(loading = true, errorRes = null, error = null) }
        viewModelScope.launch {
            val result = auth.login(s.panelUrl, s.username, if (s.withSubscription) s.subscriptionUrl else "")
            _ui.update {
                it.copy(loading = false, loggedIn = result.isSuccess, error = result.exceptionOrNull()?.message)
            }
        }
    }
}
