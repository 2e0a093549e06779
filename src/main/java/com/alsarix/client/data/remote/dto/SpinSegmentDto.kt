/*
 * Describes one wheel segment by label and kind; either may be absent.
 */
package com.alsarix.client.data.remote.dto

data class SpinSegmentDto(val label: String? = null, val kind: String? = null)
