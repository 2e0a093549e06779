/*
 * Groups a VipStatus with tiers; by default enabled is true and tiers is empty.
 */
package com.alsarix.client.data.model

data class VipOffer(
    val status: VipStatus = VipStatus(),
    val enabled: Boolean = true,
    val tiers: List<VipTier> = emptyList(),
)
