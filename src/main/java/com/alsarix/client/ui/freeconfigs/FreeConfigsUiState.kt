package com.alsarix.client.ui.freeconfigs

import com.alsarix.client.data.model.FreeConfig

/** UI state for the public "free servers" / "emergency servers" screens. */
data class FreeConfigsUiState(
    val configs: List<FreeConfig> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
    /** ids currently being added — disables the row's button while in flight. */
    val adding: Set<String> = emptySet(),
    /** Title of the config just added, for a transient confirmation; null once dismissed. */
    val justAdded: String? = null,
)
