/*
 * Rank tier data whose key, label and color all default to null.
 */
package com.alsarix.client.data.remote.dto

data class RankTierDto(val key: String? = null, val label: String? = null, val color: String? = null)
