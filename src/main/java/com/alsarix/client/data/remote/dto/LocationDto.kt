/*
 * Carries an optional country code, country name and city, each defaulting to null.
 */
package com.alsarix.client.data.remote.dto

data class LocationDto(
    val countryCode: String? = null,
    val countryName: String? = null,
    val city: String? = null
)
