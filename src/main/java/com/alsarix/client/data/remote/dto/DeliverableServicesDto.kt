/*
 * Wraps a nullable list of ServiceDto, which is null when the field is absent.
 */
package com.alsarix.client.data.remote.dto

data class DeliverableServicesDto(
    val services: List<ServiceDto>? = null,
)
