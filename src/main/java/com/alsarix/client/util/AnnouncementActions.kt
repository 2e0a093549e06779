package com.alsarix.client.util

/**
 * Pull out the actionable bits — links and code-like tokens. Heuristic, not
 * NLP: anything starting with http(s):// is a link; uppercase alphanumeric
 * tokens of 4–20 chars that contain a digit are treated as codes.
 */
object AnnouncementActions {

    private val URL = Regex("""https?://\S+""")

    // Codes are uppercase alphanumeric strings. We require at least one digit
    // so that ordinary words like "HELLO" don't get matched.
    private val CODE = Regex("""(?<![\w-])([A-Z0-9]{4,20})(?![\w-])""")
    private val TRAILING = charArrayOf('.', ',', '،', ';', '؛', ':', '!', '?', '؟', '"', '»', '«')

    fun links(body: String): List<String> =
        URL.findAll(body)
            .map { it.value.trimEnd(*TRAILING) }
            .filter { it.length > 8 }
            .distinct()
            .toList()

    fun codes(body: String): List<String> {
        // Links are blanked to a space first, so digit-bearing parts of a URL are not reported as
        // codes and the words on either side stay separate.
        val withoutUrls = URL.replace(body, " ")
        return CODE.findAll(withoutUrls)
            .map { it.groupValues[1] }
            .filter { tok -> tok.any { it.isDigit() } }
            .distinct()
            .toList()
    }
}
