package com.alsarix.client.ui.word

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alsarix.client.data.model.WordBoard

// The word board: one letter box per character ('·' marks an empty slot), plus the row of
// mistake pips. A box is either a faint placeholder or its letter lit up in green.

// Soft green used for the glow, the panel and the outline of a lit letter box.
private val GlowGreen = Color(0xFF34D399)
private val GlowCore  = Color(0xFFF2FFFA)   // hot core of a lit letter

/** Box geometry for one letter cell, scaled down as the widest row grows. */
private data class BoxSize(
    val box: Dp,
    val height: Dp,
    val font: Int,
    val corner: Dp,
    val gap: Dp,
)

/**
 * Widest row of 5 or less gives 52x62 boxes, 6 to 7 gives 43x52, 8 or more gives 34x42.
 */
private fun boxSizeFor(widest: Int): BoxSize = when {
    widest <= 5 -> BoxSize(box = 52.dp, height = 62.dp, font = 30, corner = 13.dp, gap = 7.dp)
    widest <= 7 -> BoxSize(box = 43.dp, height = 52.dp, font = 25, corner = 11.dp, gap = 6.dp)
    else -> BoxSize(box = 34.dp, height = 42.dp, font = 20, corner = 10.dp, gap = 5.dp)
}

@Composable
fun WordBoardView(board: WordBoard, modifier: Modifier = Modifier) {
    // Every row takes the size of the widest row, so boxes line up across rows.
    val size = boxSizeFor(board.widest)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(size.gap + 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        for (row in board.rows) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(size.gap),
            ) {
                for (cell in row) {
                    LetterBox(cell, size)
                }
            }
        }
    }
}

@Composable
private fun LetterBox(cell: Char, size: BoxSize) {
    val isSpace = cell == '·'
    // The animation starts at its target on first composition, so it only fades when the cell at
    // this position changes.
    val lit = !isSpace

    // Fade the glow in as a letter lands.
    val litLevel by animateFloatAsState(
        targetValue = if (lit) 1f else 0f,
        animationSpec = tween(durationMillis = 260),
        label = "box-lit",
    )

    val shape = RoundedCornerShape(size.corner)
    // Children stack in order, so the halos must come before the panel to sit behind it.
    Box(modifier = Modifier.size(size.box, size.height), contentAlignment = Alignment.Center) {
        // Bloom — concentric soft halos scaled by the box's own size, so every tile glows.
        if (litLevel > 0f) {
            // Reaches 8dp past each side, with the corner grown by the same 8dp so the outline
            // stays concentric.
            Box(
                modifier = Modifier
                    .requiredSize(size.box + 16.dp, size.height + 16.dp)
                    .alpha(litLevel * 0.22f)
                    .background(GlowGreen, RoundedCornerShape(size.corner + 8.dp)),
            )
            // Inner halo reaches 3dp past each side, brighter than the outer one.
            Box(
                modifier = Modifier
                    .requiredSize(size.box + 6.dp, size.height + 6.dp)
                    .alpha(litLevel * 0.38f)
                    .background(GlowGreen, RoundedCornerShape(size.corner + 3.dp)),
            )
        }
        // Filled panel: an empty slot is faint, a letter is green with a crisp outline —
        // so the line reads as a row of lettered panels, not bare glyphs.
        val panel = if (lit) {
            Brush.verticalGradient(listOf(GlowGreen.copy(alpha = 0.30f), GlowGreen.copy(alpha = 0.14f)))
        } else {
            Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.05f), Color.White.copy(alpha = 0.03f)))
        }
        val edge = if (lit) GlowGreen.copy(alpha = 0.60f) else Color.White.copy(alpha = 0.08f)
        Box(
            modifier = Modifier
                .size(size.box, size.height)
                .background(panel, shape)
                .border(1.dp, edge, shape),
            contentAlignment = Alignment.Center,
        ) {
            // An empty slot draws only its faint panel, with no glyph.
            if (lit) {
                Text(
                    text = cell.toString(),
                    color = GlowCore,
                    fontSize = size.font.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** The mistake budget: lit pips for mistakes left, faint ones for spent. */
@Composable
fun MistakePips(maxMistakes: Int, mistakes: Int, modifier: Modifier = Modifier) {
    // Clamped so more mistakes than maxMistakes lights no pips rather than going negative; e.g.
    // max 5, mistakes 7 gives 0 lit.
    val remaining = (maxMistakes - mistakes).coerceAtLeast(0)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // Lit pips come first: max 6, mistakes 2 lights the first 4 and leaves the last 2 faint.
        // maxMistakes of 0 or less draws no pips.
        for (i in 0 until maxMistakes) {
            val lit = i < remaining
            Box(
                modifier = Modifier
                    .size(9.dp)
                    .background(
                        if (lit) GlowGreen else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f),
                        RoundedCornerShape(50),
                    ),
            )
        }
    }
}
