package com.alsarix.client.ui.connprofiles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.model.ConnectionProfile
import com.alsarix.client.data.repository.ProfileRepository
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * "Connection Profiles": named bundles of connection settings the user
 * can save and switch between. The saved list is capped at [MAX_PROFILES].
 *
 * The actual save/apply logic lives in [repo]; this just assembles the
 * "snapshot current settings" value and exposes the list to the UI layer.
 */
class ConnectionProfilesViewModel(private val repo: ProfileRepository) : ViewModel() {

    /**
     * The upstream stays collected 5 s after the last subscriber leaves, and emits an empty list
     * until the first value arrives.
     */
    val profiles = repo.connectionProfiles.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val isVip = repo.isVip.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    private val _justApplied = MutableStateFlow<String?>(null)
    /** Name of the profile that was just applied, or null once dismissed. */
    val justApplied = _justApplied.asStateFlow()

    fun saveCurrent(name: String) = viewModelScope.launch {
        // Whitespace-only names are ignored, and longer names are cut to 40 characters after
        // trimming.
        val trimmed = name.trim().take(40)
        if (trimmed.isEmpty()) return@launch
        // Each setting is read once with first(), so the profile captures the values current at
        // save time.
        val profile = ConnectionProfile(
            id = UUID.randomUUID().toString(),
            name = trimmed,
            mode = repo.connectionMode.first(),
            dnsServers = repo.dnsServers.first(),
            fragment = repo.fragment.first(),
            blockAds = repo.blockAds.first(),
            blockUdp = repo.blockUdp.first(),
            customMtu = repo.customMtu.first(),
            iranDirect = repo.iranDirect.first(),
            allowedApps = repo.allowedApps.first().toList(),
        )
        val current = repo.connectionProfiles.first()
        // Replace an existing profile with the same name instead of duplicating it.
        val next = (current.filterNot { it.name.equals(trimmed, ignoreCase = true) } + profile).take(MAX_PROFILES)
        repo.saveConnectionProfiles(next)
    }

    fun apply(profile: ConnectionProfile) = viewModelScope.launch {
        repo.applyConnectionProfile(profile)
        // Set only after applying returns, so a failed apply shows no name.
        _justApplied.value = profile.name
    }

    fun delete(id: String) = viewModelScope.launch {
        repo.saveConnectionProfiles(repo.connectionProfiles.first().filterNot { it.id == id })
    }

    fun dismissApplied() { _justApplied.update { null } }

    private companion object {
        /** Hard cap on how many named profiles a user can keep. */
        const val MAX_PROFILES = 10
    }
}
