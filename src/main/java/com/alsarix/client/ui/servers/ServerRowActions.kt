package com.alsarix.client.ui.servers

import androidx.compose.runtime.MutableState

import com.alsarix.client.data.model.ProfileConfig

/**
 * The row's select action: null selects the config for connecting; a category name moves it to
 * that category, a blank one takes it out of its category.
 */
internal class ServerRowSelectAction(
    private val vm: ServerListViewModel,
    private val config: ProfileConfig,
) : (String?) -> Unit {
    override fun invoke(category: String?) {
        if (category == null) vm.select(config.id) else vm.assignCategory(config, category)
    }
}

/** Pings this one config. */
internal class ServerRowPingAction(
    private val vm: ServerListViewModel,
    private val config: ProfileConfig,
) : () -> Unit {
    override fun invoke() {
        vm.ping(config)
    }
}

/** Opens the edit dialog for this config. */
internal class ServerRowEditAction(
    private val config: ProfileConfig,
    private val editProfile: MutableState<ProfileConfig?>,
) : () -> Unit {
    override fun invoke() {
        editProfile.value = config
    }
}

/** Opens the QR dialog sharing this config's link. */
internal class ServerRowQrAction(
    private val config: ProfileConfig,
    private val qrProfile: MutableState<ProfileConfig?>,
) : () -> Unit {
    override fun invoke() {
        qrProfile.value = config
    }
}

/** Deletes this config (the row asks for confirmation first). */
internal class ServerRowDeleteAction(
    private val vm: ServerListViewModel,
    private val config: ProfileConfig,
) : () -> Unit {
    override fun invoke() {
        vm.remove(config.id)
    }
}
