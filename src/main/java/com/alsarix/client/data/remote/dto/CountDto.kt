/*
 * A single count from a response, 0 when the field is absent.
 */
package com.alsarix.client.data.remote.dto

data class CountDto(val count: Int = 0)
