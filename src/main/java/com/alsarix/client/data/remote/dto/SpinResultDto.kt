/*
 * Carries one spin outcome: the landed segment index, its prize details, and when spinning
 * reopens.
 */
package com.alsarix.client.data.remote.dto

data class SpinResultDto(
    val index: Int = 0,
    val label: String? = null,
    val kind: String? = null,
    val points: Int = 0,
    val couponCode: String? = null,
    val couponExpiresAt: String? = null,
    val nextSpinAt: String? = null
)
