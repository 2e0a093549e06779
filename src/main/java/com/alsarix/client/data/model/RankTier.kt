/*
 * Describes one rung of the ladder that Rank lists; its color may be null.
 */
package com.alsarix.client.data.model

data class RankTier(val key: String, val label: String, val color: String?)
