/*
 * Runs once at process start and sets up app-wide state: it publishes the singleton instance,
 * builds the dependency container, installs assets and initialises the core environment. It then
 * starts three background tasks on an IO scope. The tasks drop an unremembered session, refresh
 * stale subscriptions when auto-update is on, and sync the active service.
 */
package com.alsarix.client

import android.app.Application
import com.alsarix.client.core.XrayCoreManager
import com.alsarix.client.util.AssetInstaller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class XrayApplication : Application() {

    lateinit var container: AppContainer
        private set

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, so later launches on
     * appScope still run.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, so code reached from the calls below can already use the
        // instance.
        instance = this
        container = AppContainer(this)
        AssetInstaller.install(this)
        XrayCoreManager.init(this)

        appScope.launch {
            // Each step has its own runCatching, so a failure in one still lets the next step run.
            runCatching { container.accountRepository.discardSessionIfNotRemembered() }

            runCatching {
                // first() reads the current preference value once instead of collecting updates.
                val enabled = container.preferences.autoUpdateSubs.first()
                if (enabled) container.profileRepository.updateStaleSubscriptions()
            }
            runCatching { container.accountRepository.syncActiveService() }
        }
    }

    companion object {
        lateinit var instance: XrayApplication
            private set
    }
}
