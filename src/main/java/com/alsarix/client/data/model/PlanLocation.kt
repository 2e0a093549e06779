package com.alsarix.client.data.model

/**
 * A plan location (country/region): country code, display name and
 * optional city.
 */
data class PlanLocation(
    /** ISO country code, e.g. "NL". */
    val code: String,
    /** Display name, e.g. "Нидерланды". */
    val name: String,
    val city: String? = null,
) {
    /** "Нидерланды — Амстердам", or just the name when there is no city. */
    val label: String get() =
        if (city.isNullOrBlank()) name else "$name — $city"

    /**
     * Emoji flag derived from the ISO country [code], e.g. "NL" → 🇳🇱.
     *
     * A 2-letter code is mapped to its two regional-indicator codepoints.
     * Falls back to the 🌐 globe for anything that isn't a valid 2-letter code.
     */
    val flag: String get() {
        val cc = code.trim().uppercase()
        // Checked after trimming and uppercasing, so " nl " is accepted; digits or non-ASCII
        // letters get the globe.
        if (cc.length != 2 || !cc.all { it in 'A'..'Z' }) return "🌐"
        val base = 0x1F1E6 // Regional Indicator Symbol Letter A
        return buildString {
            // The offset from 'A' selects the indicator letter, e.g. 'N' is 13, giving U+1F1F3.
            appendCodePoint(base + (cc[0] - 'A'))
            appendCodePoint(base + (cc[1] - 'A'))
        }
    }
}
