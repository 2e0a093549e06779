/*
 * Draws an on-screen letter keyboard in which each key shows whether the caller counts its letter
 * as found, missed or untried, and taps send the letter back to the caller. WordKeyboard walks
 * WORD_KEY_ROWS row by row, sorts each letter into a KeyState from the two sets it is given, and
 * hands it to Key, which chooses the gradient, border and text colour from that state. The
 * keyboard keeps no guess state of its own: the caller owns the sets and must pass new ones to
 * recolour keys.
 */
package com.alsarix.client.ui.word

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 32 Persian letters, laid out in 4 rows × 8. */
val WORD_KEY_ROWS: List<List<Char>> = listOf(
    "ابپتثجچح".toList(),
    "خدذرزژسش".toList(),
    "صضطظعغفق".toList(),
    "کگلمنوهی".toList(),
)

/**
 * Display state of one key. It is derived anew on each recomposition and is never stored.
 */
private enum class KeyState { IDLE, HIT, MISS }

private val KeyGreen = Color(0xFF34D399)

/**
 * Renders one Row per entry in WORD_KEY_ROWS, so adding a row or letters there changes the layout
 * with no other edits.
 */
@Composable
fun WordKeyboard(
    found: Set<Char>,
    missed: Set<Char>,
    enabled: Boolean,
    onKey: (Char) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (row in WORD_KEY_ROWS) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (ch in row) {
                    // found is checked first, so a letter present in both sets, such as one in
                    // found and in missed, is drawn as HIT.
                    val state = when {
                        ch in found -> KeyState.HIT
                        ch in missed -> KeyState.MISS
                        else -> KeyState.IDLE
                    }
                    // remembered click handler per key
                    val onClick = remember(onKey, ch) { { onKey(ch) } }
                    // weight(1f) splits each row evenly, so the eight keys share the width left
                    // after seven 5.dp gaps.
                    Key(
                        ch = ch,
                        state = state,
                        enabled = enabled,
                        onClick = onClick,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable
private fun Key(
    ch: Char,
    state: KeyState,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(10.dp)
    val onSurface = MaterialTheme.colorScheme.onSurface
    // Missed keys get the faintest fill and idle keys a brighter one, so a used letter visibly
    // recedes.
    val bg = when (state) {
        KeyState.HIT -> Brush.verticalGradient(
            listOf(KeyGreen.copy(alpha = 0.42f), KeyGreen.copy(alpha = 0.22f)),
        )
        KeyState.MISS -> Brush.verticalGradient(
            listOf(Color.White.copy(alpha = 0.03f), Color.White.copy(alpha = 0.02f)),
        )
        KeyState.IDLE -> Brush.verticalGradient(
            listOf(Color.White.copy(alpha = 0.10f), Color.White.copy(alpha = 0.06f)),
        )
    }
    // Only HIT keys get a visible border; the others keep a transparent 1.dp border so every key
    // has the same size.
    val border = when (state) {
        KeyState.HIT -> KeyGreen.copy(alpha = 0.50f)
        else -> Color.Transparent
    }
    // When enabled is false taps are ignored, but the state colours stay as they are.
    Box(
        modifier
            .height(44.dp)
            .background(bg, shape)
            .border(1.dp, border, shape)
            .clickable(enabled = enabled) { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = ch.toString(),
            color = when (state) {
                // A fixed near-white is used on the green HIT fill instead of the theme colour.
                KeyState.HIT -> Color(0xFFEFFFF9)
                KeyState.MISS -> onSurface.copy(alpha = 0.22f)
                KeyState.IDLE -> onSurface
            },
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
