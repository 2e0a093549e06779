/*
 * Groups an optional service, two pending counts and a purchase flag.
 */
package com.alsarix.client.data.remote.dto

data class HomeDto(
    val service: ServiceDto? = null,
    val pendingServices: Int = 0,
    val pendingPayments: Int = 0,
    val needsPurchase: Boolean = false
)
