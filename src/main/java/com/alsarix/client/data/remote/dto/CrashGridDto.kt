package com.alsarix.client.data.remote.dto

/**
 * Сетка ввода: шаг стейка, шаг множителя и его границы.
 */
data class CrashGridDto(
    val stakeStep: Int = 10,
    val multiplierStep: Double = 0.1,
    val minMultiplier: Double = 1.1,
    val maxMultiplier: Double = 1000.0,
)
