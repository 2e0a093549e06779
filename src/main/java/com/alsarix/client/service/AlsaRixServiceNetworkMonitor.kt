package com.alsarix.client.service

// Mirrors the kill-switch preference into the service.
internal suspend fun AlsaRixService.collectKillSwitch() {
    // Suspends while the flow emits. Each value overwrites killSwitchEnabled.
    prefs.killSwitch.collect { killSwitchEnabled = it }
}
