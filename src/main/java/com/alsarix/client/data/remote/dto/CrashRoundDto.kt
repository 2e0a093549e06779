/*
 * Carries one crash round's state as a plain immutable data holder.
 */
package com.alsarix.client.data.remote.dto

/**
 * Absent fields default to null or zero, while multiplier defaults to 1.0.
 */
data class CrashRoundDto(
    val id: String? = null,
    val index: Int = 0,
    val chainCommitment: String? = null,
    val salt: String? = null,
    val phase: String? = null,
    val now: Long = 0,
    val startsAt: Long = 0,
    val endsAt: Long = 0,
    val crashPoint: Double? = null,
    val link: String? = null,
    val multiplier: Double = 1.0,
)
