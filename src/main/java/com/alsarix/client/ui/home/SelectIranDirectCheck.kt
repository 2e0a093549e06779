package com.alsarix.client.ui.home

import androidx.compose.runtime.State

// True once the observed value matches the requested state (only VIP users can turn it on).
private suspend fun selectIranDirectCheck(
    value: Boolean,
    on: Boolean,
    isVip: State<Boolean>,
): Boolean = value == (on && isVip.value)
