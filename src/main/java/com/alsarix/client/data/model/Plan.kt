package com.alsarix.client.data.model

/**
 * A single purchasable plan.
 *
 * Multi-location support:
 * - [locations] is the rich location list (name + flag + city).
 * - [countryNames] is a flat projection of the location labels.
 * Multi-location plans are expressed by having more than one entry in
 * [locations]. [priceMinor] is the full price in minor units of the
 * currency; [perMonthMinor] scales it to a 30-day month using [durationDays].
 */
data class Plan(
    val id: String,
    /** Bucket this plan belongs to (see [PlanCategory]). */
    val category: PlanCategory = PlanCategory.OTHER,
    val title: String,
    val description: String? = null,
    val features: List<String> = emptyList(),
    val locations: List<PlanLocation> = emptyList(),
    val durationDays: Int,
    /** Traffic allowance in bytes. */
    val trafficBytes: Long? = null,
    val deviceLimit: Int = 1,
    /** Full price in minor units. */
    val priceMinor: Long,
    /** Pre-discount full price. */
    val originalPriceMinor: Long? = null,
    /** Discount in percent. */
    val discountPercent: Int = 0,
    val soldOut: Boolean = false,
    /** Optional promo label (e.g. "Хит продаж", "-25%"). */
    val badge: String? = null,
    /** True to accent this plan. */
    val highlight: Boolean = false,
) {
    /** Anything other than exactly one location. */
    val isMultiLocation: Boolean get() = locations.size != 1

    /** The single location, when there is exactly one. */
    val soleLocation: PlanLocation? get() = locations.singleOrNull()

    /** Flat location labels (may be empty). */
    val countryNames: List<String> get() = locations.map { it.label }

    /** Price scaled to a 30-day month; the full price when [durationDays] isn't positive. */
    val perMonthMinor: Long
        get() = if (durationDays <= 0) priceMinor else priceMinor * 30 / durationDays
}
