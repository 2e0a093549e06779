/*
 * Version info; both codes default to 1, and the name and URL default to null.
 */
package com.alsarix.client.data.remote.dto

data class VersionDto(
    val latestCode: Int = 1,
    val latestName: String? = null,
    val minSupportedCode: Int = 1,
    val updateUrl: String? = null
)
