package com.alsarix.client.ui.update

/** State of the in-app auto-update prompt. */
data class UpdateUiState(
    val availableName: String? = null,
    val downloadUrl: String? = null,
    /** True when an update is mandatory (client below the store's floor). */
    val required: Boolean = false,
    /** True once a newer/required release with a download URL has been detected and not yet dismissed. */
    val isOpen: Boolean = false,
)
