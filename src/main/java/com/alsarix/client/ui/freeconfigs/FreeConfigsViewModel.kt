package com.alsarix.client.ui.freeconfigs

import android.app.Application
import com.alsarix.client.data.repository.AccountRepository

/** Backs the "free servers" screen. */
class FreeConfigsViewModel(
    application: Application, account: AccountRepository,
) : ConfigListViewModel(application, account, { it.freeConfigs() })
