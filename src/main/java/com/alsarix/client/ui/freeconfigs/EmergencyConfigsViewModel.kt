package com.alsarix.client.ui.freeconfigs

import android.app.Application
import com.alsarix.client.data.repository.AccountRepository

/** Backs the emergency-servers screen. */
class EmergencyConfigsViewModel(
    application: Application, account: AccountRepository,
) : ConfigListViewModel(application, account, { it.emergencyConfigs() })
