package com.alsarix.client.data.remote.dto

// ─── Services ──────────────────────────────────────────────────────────────
data class ActiveServiceDto(
    val service: ServiceDto? = null
)
