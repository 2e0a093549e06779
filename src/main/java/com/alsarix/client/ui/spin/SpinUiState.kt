package com.alsarix.client.ui.spin

import com.alsarix.client.data.model.SpinResult
import com.alsarix.client.data.model.SpinStatus

/** What the wheel screen needs to render. */
data class SpinUiState(
    val status: SpinStatus? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
    // true from the moment spin is tapped until the wheel animation settles
    val isSpinning: Boolean = false,
    // wheel segment the spin landed on
    val landingIndex: Int? = null,
    // set once the wheel animation settles
    val result: SpinResult? = null,
)
