package com.alsarix.client.data.remote.dto

/** Параметры кривой взлёта и длительности фаз раунда. */
data class CrashCurveDto(
    val growth: Double = 0.17,
    val bettingMs: Long = 8000,
    val aftermathMs: Long = 4000,
)
