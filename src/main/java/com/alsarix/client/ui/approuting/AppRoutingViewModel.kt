package com.alsarix.client.ui.approuting

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.local.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Per-app split tunnelling: the launchable apps, and the allow-list of those sent through the
 * VPN (empty = every app).
 */
class AppRoutingViewModel(application: Application, private val prefs: AppPreferences) :
    AndroidViewModel(application) {

    data class AppEntry(val packageName: String, val label: String)

    private val _apps = MutableStateFlow<List<AppEntry>>(emptyList())
    val apps: StateFlow<List<AppEntry>> = _apps.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    val allowed: StateFlow<Set<String>> =
        prefs.allowedApps.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    init {
        viewModelScope.launch {
            _apps.value = withContext(Dispatchers.IO) { launchableApps() }
            _loading.value = false
        }
    }

    private val toggleLock = Mutex()

    fun toggle(packageName: String) = viewModelScope.launch {
        toggleLock.withLock {
            val current = prefs.allowedApps.first()
            prefs.setAllowedApps(if (packageName in current) current - packageName else current + packageName)
        }
    }

    /** Back to every app through the VPN. */
    fun clear() = viewModelScope.launch { prefs.setAllowedApps(emptySet()) }

    /** Apps with a launcher entry, this app left out (it never goes through its own tunnel), by label. */
    private fun launchableApps(): List<AppEntry> {
        val app = getApplication<Application>()
        val pm = app.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return pm.queryIntentActivities(launcher, 0)
            .map { it.activityInfo.packageName to it.loadLabel(pm).toString() }
            .filter { it.first != app.packageName }
            .distinctBy { it.first }
            .map { AppEntry(it.first, it.second) }
            .sortedBy { it.label.lowercase() }
    }
}
