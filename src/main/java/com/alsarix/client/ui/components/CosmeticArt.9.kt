package com.alsarix.client.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

// ── LEVEL FRAME EFFECTS ──────────────────────────────────────────
//
// Each effect is built from the shared primitives (belt/ring/blob):
// layered gas belts, bright rings and moving blobs driven by `phase`.

// Plasma: two gas belts under a hot rim, with five arcs of hot blobs
// waving across the rim and pulsing on their own cycles.
private fun DrawScope.drawLevelPlasma(
    phase: Float, centre: Offset, radius: Float, stroke: Float, paint: FramePaint,
) {
    val field = radius + stroke * 0.55f

    // Deep haze and mid body under a hot rim with a white core line.
    belt(paint.deep, centre, field, phase, 52, 3701,
        widthMax = stroke * 3.0f, platScale = 0.19f, platMax = stroke * 0.8f)
    belt(paint.body, centre, field, phase, 48, 3702,
        widthMax = stroke * 2.0f, platScale = 0.26f, platMax = stroke * 0.38f)
    // Drawn after the belts so the rim paints over them, with the white core line on top of the
    // hot ring.
    ring(centre, field, stroke * 1.05f, paint.hotColor.copy(alpha = 0.9f))
    ring(centre, field, stroke * 0.34f, Color.White.copy(alpha = 0.9f))

    // Units: each is an arc (start, span) of blobs that swims around the
    // ring while its distance from the centre waves in and out.
    val units = listOf(
        0.00f to 0.15f,
        0.26f to 0.11f,
        0.44f to 0.18f,
        0.66f to 0.08f,
        0.81f to 0.13f,
    )
    units.forEachIndexed { n, (start, range) ->
        val pulse = 0.55f + 0.45f * sin((phase * (3 + n) + n * 0.7f) * 2f * PI.toFloat())
        for (k in 0..9) {
            val t = k / 9f
            // Across one arc, 6t gives three full waves, pushing blobs up to 0.4 stroke in or out.
            val lap = stroke * 0.4f * sin((6f * t + 8f * phase + n) * PI.toFloat())
            val angle = (phase * 0.4f + start + t * range) * 2f * PI.toFloat()
            val pos = centre + Offset(cos(angle), sin(angle)) * (field + lap)
            blob(paint.hot, pos, stroke * 1.50f, alpha = pulse * 0.38f)
            blob(paint.core, pos, stroke * 0.50f, alpha = pulse * 0.7f)
        }
    }
}

// Nebula: three gas belts drifting at different speeds (the hot one
// against the others), with stars twinkling through the haze.
private fun DrawScope.drawLevelNebula(
    phase: Float, centre: Offset, radius: Float, stroke: Float, paint: FramePaint,
) {
    // The cloak: three interwoven gas tones, broad and soft, in differential spin.
    val cloak = radius + stroke * 0.6f
    // The positional arguments follow the named order used elsewhere: widthMax, platScale,
    // platMax.
    belt(paint.deep, centre, cloak * 1.10f, phase * 0.5f, 46, 3801, stroke * 3.6f, 0.17f, stroke * 1.0f)
    belt(paint.body, centre, cloak, phase * 0.8f, 44, 3802, stroke * 2.7f, 0.22f, stroke * 0.7f)
    // The negated phase spins the hot belt against the other two.
    belt(paint.hot, centre, cloak * 0.94f, -phase * 0.6f, 40, 3803, stroke * 2.0f, 0.2f, stroke * 0.5f)
    ring(centre, cloak, stroke * 0.7f, paint.coreColor.copy(alpha = 0.8f))

    // Stars suspended in the gas: always present, only their brightness
    // winks on their own cycles.
    for (i in 0 until 18) {
        // The seed cycles through 0..10, so every star sits between 0.88 and about 1.11 of the
        // cloak radius; for example, i = 1 gives seed 4 and a radius of about 0.97 × cloak.
        val seed = (i * 37) % 11
        val radial = (seed / 44f + 0.88f) * cloak
        val angle = ((i / 18f) + phase * 0.05f) * 2f * PI.toFloat()
        val pos = centre + Offset(cos(angle), sin(angle)) * radial
        // Abs keeps the flicker between 0.35 and 1.0, so a star dims but never vanishes.
        val flicker = 0.35f + 0.65f * abs(sin((phase * 2f + i * 0.41f) * PI.toFloat()))
        val size = stroke * if (i % 3 == 0) 0.42f else 0.26f
        blob(paint.white, pos, size, alpha = 0.9f * flicker)
    }
}

// Supernova: a blazing limb ring with plumes radiating outward from it,
// while bright knots orbit on an outer band.
private fun DrawScope.drawLevelSupernova(
    phase: Float, centre: Offset, radius: Float, stroke: Float, paint: FramePaint,
) {
    val halo = stroke * 0.55f
    val limb = radius + halo

    // The gas belts the rings ride on.
    belt(paint.deep, centre, limb * 1.12f, phase, 54, 3901, widthMax = stroke * 3.4f,
        platScale = 0.20f, platMax = stroke * 0.95f)
    belt(paint.body, centre, limb, phase, 48, 3902, widthMax = stroke * 2.2f,
        platScale = 0.28f, platMax = stroke * 0.45f)

    // Alternating plumes: long bright ones and shorter faint ones.
    val strands = 24
    // Plumes are drawn before the rim rings so the rim covers their roots.
    for (i in 0 until strands) {
        val offset = i / strands.toFloat()
        val angle = (offset + phase * 0.08f) * 2f * PI.toFloat()
        val bright = i % 2 == 0
        val towers = if (bright) stroke * 4.0f else stroke * 2.2f
        val particles = if (bright) 8 else 5
        for (t in 0 until particles) {
            // Reach runs from 0 to 1 inclusive, so the last particle lands exactly at the plume
            // tip. This needs particles ≥ 2, or the divisor becomes zero.
            val reach = t / (particles - 1f)
            val distance = limb + towers * reach
            val pos = centre + Offset(cos(angle), sin(angle)) * distance
            // Size shrinks from 0.95 to 0.35 stroke, and alpha falls to zero at the tip.
            blob(paint.hot, pos, stroke * (0.95f - 0.6f * reach),
                alpha = (1f - reach).pow(1.4f) * if (bright) 0.42f else 0.26f)
        }
    }

    // The blazing rim, its white-hot core, the bloom just beyond.
    ring(centre, limb, stroke * 1.15f, paint.hotColor.copy(alpha = 0.95f))
    ring(centre, limb, stroke * 0.38f, Color.White.copy(alpha = 0.92f))
    // The knots below orbit on this same 1.24 × limb radius, so the two factors must change
    // together.
    ring(centre, limb * 1.24f, stroke * 0.34f, paint.coreColor.copy(alpha = 0.7f))

    // Knots: bright pearls chasing around the outer band, each with a
    // white-hot spark at its centre.
    for (i in 0..3) {
        val angle = (phase + i / 4f) * 2f * PI.toFloat()
        val pos = centre + Offset(cos(angle), sin(angle)) * (limb * 1.24f)
        blob(paint.core, pos, stroke * 1.7f, alpha = 0.6f)
        blob(paint.white, pos, halo, alpha = 0.95f)
    }
}

// Legend: coloured orbs (pink, gold, emerald, sky, violet) circling the
// avatar over a corona belt, rising motes, a gold crest on top and a
// loose crown of motes turning around it.
private fun DrawScope.drawLevelLegend(
    phase: Float, centre: Offset, radius: Float, stroke: Float, paint: FramePaint,
) {
    val field = radius + stroke * 0.6f
    val orbHues = listOf(
        Color(0xFFF472B6), // pink
        Color(0xFFFDE68A), // gold
        Color(0xFF34D399), // emerald
        Color(0xFF38BDF8), // sky
        Color(0xFFA78BFA), // violet
    )

    // The corona cloak breathing around the whole field.
    belt(paint.deep, centre, field * 1.14f, phase, 56, 4001, widthMax = stroke * 3.8f,
        platScale = 0.18f, platMax = stroke * 1.0f)

    // Each orb hue in its own arc: wide misty glows and smaller cores.
    orbHues.forEachIndexed { index, hue ->
        for (i in 0..8) {
            val offset = index / orbHues.size.toFloat()
            // Each hue fills one fifth of the turn. i/8 spans 0..1 and is scaled down by the hue
            // count before the hue's own offset is added.
            val angle = (i / 8f / orbHues.size + offset + phase * 0.25f) * 2f * PI.toFloat()
            val pos = centre + Offset(cos(angle), sin(angle)) * field
            blob(softBlob(hue), pos, stroke * 2.4f, alpha = 0.20f)              // mist
            blob(softBlob(hue), pos, stroke * 0.85f, alpha = 0.42f)             // orb
        }
    }

    // Rising motes cycling through the hues, long and short in turn.
    for (i in 0..27) {
        val offset = i / 28f
        val angle = (offset + phase * 0.06f) * 2f * PI.toFloat()
        // Six motes in a row share a hue. The index tops out at 27 / 6 = 4, so the modulo never
        // wraps, and the last hue gets only four motes.
        val hue = orbHues[(i / 6) % orbHues.size]
        val hot = i % 2 == 0
        val span = if (hot) stroke * 3.4f else stroke * 1.9f
        for (t in 0..5) {
            val reach = t / 5f
            val distance = field + span * reach
            val pos = centre + Offset(cos(angle), sin(angle)) * distance
            blob(softBlob(hue), pos, stroke * (0.85f - 0.55f * reach), alpha = (1f - reach).pow(1.3f) * 0.34f)
        }
    }

    // The crest: five gold flames fanning upward from the top of the field,
    // pulsing in length, with a white apex above them.
    ring(centre, field, stroke * 0.5f, Color.White.copy(alpha = 0.85f))
    // Breath swings between 0.76 and 1.0, once per unit of phase.
    val breath = 0.88f + 0.12f * sin(phase * 2f * PI.toFloat())
    val flames = listOf(
        -1f to 0.5f,
        -0.5f to 0.76f,
        0f to 1f,
        0.5f to 0.76f,
        1f to 0.5f,
    )
    for ((flank, height) in flames) {
        // Minus π/2 points straight up, because screen y grows downward. Flanks of ±1 fan the
        // outer flames out by ±0.58 rad.
        val a0 = flank * 0.58f - PI.toFloat() / 2f
        for (t in 0..6) {
            val reach = t / 6f
            val rr = field + reach * stroke * 3.4f * height * breath
            val pos = centre + Offset(cos(a0), sin(a0)) * rr
            blob(softBlob(Color(0xFFFDE68A)), pos, stroke * (1.1f - 0.7f * reach),
                alpha = (1f - reach).pow(1.2f) * 0.5f)
            blob(paint.white, pos, stroke * (0.4f - 0.26f * reach), alpha = (1f - reach).pow(1.1f) * 0.8f)
        }
    }
    // The tallest flame reaches 3.4 × breath strokes, so the apex floats 0.4 × breath strokes
    // beyond its tip.
    blob(paint.white, centre + Offset(0f, -(field + breath * stroke * 3.8f)), stroke * 0.62f, alpha = 0.95f)

    // A loose crown of motes turning against the orbs.
    for (i in 0..5) {
        // Subtracting phase turns the crown opposite to the orbs, which advance with +0.25 ×
        // phase.
        val angle = (i / 6f - phase) * 2f * PI.toFloat()
        val pos = centre + Offset(cos(angle), sin(angle)) * (field * 1.28f)
        // With i running 0..5 and only five hues, index 5 takes white instead, which keeps
        // orbHues[i] in bounds.
        val dot = if (i == 5) Color.White else orbHues[i]
        blob(softBlob(dot), pos, stroke * 1.5f, alpha = 0.55f)
        blob(paint.white, pos, stroke * 0.45f, alpha = 0.9f)
    }
}

/**
 * Milliseconds per animation cycle. This `when` has no else branch, so every new FrameStyle must
 * be given a period here.
 */
private fun periodMs(style: FrameStyle): Int = when (style) {
    FrameStyle.FLAT        -> 10000
    FrameStyle.BOLT        -> 1400
    FrameStyle.VORTEX      -> 4800
    FrameStyle.ORBIT       -> 7000
    FrameStyle.SIGNAL      -> 3000
    FrameStyle.FIRERING    -> 3400
    FrameStyle.NEONBLOOM   -> 4200
    FrameStyle.DUALSMOKE   -> 5200
    FrameStyle.BLUEFLAME   -> 3600
    FrameStyle.NEBULA      -> 9000
    FrameStyle.PLASMA      -> 2600
    FrameStyle.MOLTEN      -> 5600
    FrameStyle.FROST       -> 4800
    FrameStyle.LVL_SPARK   -> 6000
    FrameStyle.LVL_COMET   -> 3200
    FrameStyle.LVL_TWIN    -> 5400
    FrameStyle.LVL_EMBER   -> 3800
    FrameStyle.LVL_CROWN   -> 4600
    FrameStyle.LVL_ORBIT   -> 6400
    FrameStyle.LVL_PLASMA       -> 2400
    FrameStyle.LVL_NEBULA      -> 9000
    FrameStyle.LVL_SUPERNOVA   -> 3000
    FrameStyle.LVL_LEGEND      -> 4000
    FrameStyle.VIP_REGALIA -> 9000
}

/**
 * Milliseconds per background cycle. Every SkinStyle needs an entry here too.
 */
private fun periodMs(style: SkinStyle): Int = when (style) {
    SkinStyle.FLAT         -> 10000
    SkinStyle.AURORA       -> 16000
    SkinStyle.WAVES        -> 9000
    SkinStyle.STARS        -> 12000
    SkinStyle.RAYS         -> 14000
    SkinStyle.BUBBLES      -> 13000
    SkinStyle.NEBULA       -> 20000
    SkinStyle.EMBERS       -> 8000
    SkinStyle.NEONFOG      -> 18000
    SkinStyle.GRID         -> 6000
    SkinStyle.SILK         -> 15000
    SkinStyle.LIQUIDGOLD   -> 6000
    SkinStyle.OBSIDIAN     -> 7000
    SkinStyle.SMOKEDGLASS  -> 6500
    SkinStyle.VELVET       -> 9000
}
