package com.alsarix.client.data.remote.dto

/**
 * Конфигурация CRASH: баланс, лимиты, сетка, кривая и последние раунды.
 */
data class CrashConfigDto(
    val enabled: Boolean = true,
    val balance: Int = 0,
    val limits: CrashLimitsDto? = null,
    val grid: CrashGridDto? = null,
    val curve: CrashCurveDto? = null,
    val recent: List<CrashRecentDto>? = null,
)
