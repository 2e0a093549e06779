package com.alsarix.client.ui.wallet

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

import com.alsarix.client.util.Formatters

/**
 * Renders the raw digits of the top-up amount with thousands separators as the user types
 * (e.g. "1800000" -> "1,800,000"), using the same grouping separator as [com.alsarix.client.util.Formatters]
 * (derived from [Formatters.grouped] on a thousand boundary, falling back to ',').
 * Purely visual – the underlying field value is left unchanged.
 */
object GroupedDigits : VisualTransformation {
    /**
     * Take the first non-digit in the formatted 1000 as the separator, so this matches the
     * grouping Formatters uses; ',' if none appears.
     */
    private val separator: Char = Formatters.grouped(1_000L).firstOrNull { char -> !char.isDigit() } ?: ','

    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        // Empty input is returned as is with an identity mapping.
        if (raw.isEmpty()) return TransformedText(text, OffsetMapping.Identity)

        val out = StringBuilder(raw.length + raw.length / 3)
        // originalToTransformed[i] = where the i-th input char (0-based) lands in the transformed
        // string; originalToTransformed[raw.length] = end. Used for correct caret placement.
        val originalToTransformed = IntArray(raw.length + 1)
        var index = 0
        for (char in raw) {
            originalToTransformed[index] = out.length
            out.append(char)
            // Count of characters still to come after this one. For "1800000" that is 6 after
            // index 0 and 3 after index 3, giving "1,800,000".
            val remainingFromEnd = raw.length - index - 1
            if (remainingFromEnd > 0 && remainingFromEnd % 3 == 0) {
                out.append(separator)
            }
            index++
        }
        originalToTransformed[raw.length] = out.length

        val mapping = object : OffsetMapping {
            // Offsets are clamped to 0..raw.length so stray values never index outside the table.
            override fun originalToTransformed(offset: Int): Int =
                originalToTransformed[offset.coerceIn(0, raw.length)]

            // Counts the digits before the offset, so a caret just after a separator maps to the
            // same place as one just before it.
            override fun transformedToOriginal(offset: Int): Int =
                (0 until offset.coerceIn(0, out.length)).count { i -> out[i].isDigit() }
        }
        return TransformedText(AnnotatedString(out.toString()), mapping)
    }
}
