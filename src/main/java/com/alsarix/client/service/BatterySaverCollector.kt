package com.alsarix.client.service

import kotlinx.coroutines.flow.FlowCollector

// Mirrors the battery-saver preference into the service.
internal class BatterySaverCollector(private val service: AlsaRixService) : FlowCollector<Boolean> {
    /**
     * Each emission overwrites the service flag, so the latest preference wins.
     */
    override suspend fun emit(value: Boolean) {
        service.batterySaver = value
    }
}
