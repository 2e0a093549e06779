package com.alsarix.client.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

private fun DrawScope.drawVipRegalia(
    phase: Float,
    centre: Offset,
    medalRadius: Float,
    unit: Float
) {
    val innerEdge = medalRadius * 0.9f
    val outerEdge = medalRadius * 1.1f
    val gold = Color(0xFF6A4408)
    val rose = Color(0xFFE0A82E)
    val rosePale = Color(0xFFFFF0BF)
    val ivoryGlow = Color(0xFFFFFCEB)

    drawCircle(
        brush = Brush.radialGradient(listOf(rose.copy(alpha = 0.22f), Color.Transparent), centre, outerEdge * 1.5f),
        radius = outerEdge * 1.5f,
        center = centre
    )

    val rayCount = 24
    repeat(rayCount) { index ->
        val stepStart = (index.toFloat() / rayCount.toFloat()) * 2f * PI.toFloat()
        val stepEnd = ((index + 1).toFloat() / rayCount.toFloat()) * 2f * PI.toFloat()
        val wedge =
            Path().apply {
                moveTo(centre.x + cos(stepStart) * innerEdge, centre.y + sin(stepStart) * innerEdge)
                // Only the outer corners are pulled in by 0.01 rad. Neighbouring wedges touch at
                // the inner ring and open a thin gap toward the outer ring.
                lineTo(centre.x + cos(stepStart + 0.01f) * outerEdge, centre.y + sin(stepStart + 0.01f) * outerEdge)
                lineTo(centre.x + cos(stepEnd - 0.01f) * outerEdge, centre.y + sin(stepEnd - 0.01f) * outerEdge)
                lineTo(centre.x + cos(stepEnd) * innerEdge, centre.y + sin(stepEnd) * innerEdge)
                close()
            }
        val mid = (stepStart + stepEnd) / 2f
        val shade = if (index % 2 == 0) gold else gold.copy(alpha = 0.85f)
        val shadeMid = if (index % 2 == 0) rose else rose.copy(alpha = 0.82f)
        val shadeTip = if (index % 2 == 0) rosePale else rosePale.copy(alpha = 0.8f)

        drawPath(
            wedge,
            Brush.linearGradient(
                listOf(shade, shadeMid, shadeTip),
                Offset(centre.x + cos(mid) * innerEdge, centre.y + sin(mid) * innerEdge),
                Offset(centre.x + cos(mid) * outerEdge, centre.y + sin(mid) * outerEdge)
            )
        )

        // A narrow highlight that travels around the ring with the phase.
        val sweep = cos(mid - phase * 2f * PI.toFloat())
        // Raising the cosine to the 7th power narrows the highlight to a few wedges. The back half
        // is forced to zero because an odd power keeps negatives negative. sweep 0.9 gives about
        // 0.48; sweep 0.5 gives about 0.008, which is under the 0.02 cutoff, so no glow is drawn.
        val sparkle = if (sweep <= 0f) 0f else sweep.toDouble().pow(7.0).toFloat()

        if (sparkle > 0.02f) {
            drawPath(wedge, ivoryGlow.copy(alpha = sparkle * 0.95f))
        }

        drawLine(
            color = Color(0xFF1C1202).copy(alpha = 0.55f),
            start = Offset(centre.x + cos(stepStart) * innerEdge, centre.y + sin(stepStart) * innerEdge),
            end = Offset(centre.x + cos(stepStart) * outerEdge, centre.y + sin(stepStart) * outerEdge),
            strokeWidth = unit * 0.004f
        )
    }

    drawCircle(rosePale.copy(alpha = 0.9f), innerEdge, centre, style = Stroke(width = unit * 0.008f))
    drawCircle(Color(0xFF7A5410).copy(alpha = 0.9f), outerEdge, centre, style = Stroke(width = unit * 0.007f))

    listOf(-40f, -20f, 0f, 20f, 40f).forEachIndexed { index, degrees ->
        val thickness = when (index) {
            2 -> medalRadius * 0.44f
            1, 3 -> medalRadius * 0.32f
            else -> medalRadius * 0.22f
        }
        // Subtracting 90° makes 0° point straight up, since screen y grows downward. 0.017453292
        // is π/180.
        val radians = (degrees - 90f) * 0.017453292f
        val beamRoot = Offset(centre.x + cos(radians) * outerEdge, centre.y + sin(radians) * outerEdge)
        val beamTip = Offset(centre.x + cos(radians) * (outerEdge + thickness), centre.y + sin(radians) * (outerEdge + thickness))
        val across = medalRadius * 0.1f
        // This vector is perpendicular to the beam and has length across, so each beam's base is
        // 0.2 × medalRadius wide.
        val edgeA = Offset(-sin(radians) * across, cos(radians) * across)
        val wedge =
            Path().apply {
                moveTo(beamRoot.x + edgeA.x, beamRoot.y + edgeA.y)
                lineTo(beamTip.x, beamTip.y)
                lineTo(beamRoot.x - edgeA.x, beamRoot.y - edgeA.y)
                close()
            }

        drawPath(wedge, Brush.linearGradient(listOf(Color(0xFF8A5E12), rose, Color(0xFFFFF6D8)), beamRoot, beamTip))
        drawCircle(
            brush = Brush.radialGradient(listOf(Color(0xFFFFF6D8), Color.Transparent), beamTip, medalRadius * 0.13f),
            radius = medalRadius * 0.13f,
            center = beamTip
        )
    }

    // -π/2 is the top of the ring, under the middle beam at 0°.
    val apexAngle = -PI.toFloat() / 2f
    val apex = Offset(centre.x + cos(apexAngle) * outerEdge, centre.y + sin(apexAngle) * outerEdge)
    drawPath(
        Path().apply {
            moveTo(apex.x, apex.y - medalRadius * 0.085f)
            lineTo(apex.x + medalRadius * 0.062f, apex.y)
            lineTo(apex.x, apex.y + medalRadius * 0.085f)
            lineTo(apex.x - medalRadius * 0.062f, apex.y)
            close()
        },
        Color(0xFF2E7BFF)
    )
    drawCircle(
        brush = Brush.radialGradient(listOf(Color(0xFF6EAAFF).copy(alpha = 0.8f), Color.Transparent), apex, medalRadius * 0.16f),
        radius = medalRadius * 0.16f,
        center = apex
    )

    repeat(14) { index ->
        val base = index.toFloat() / 14f
        // travel wraps into [0, 1). Each mote drifts outward by 0.35 × medalRadius, fading as (1 −
        // travel), then restarts at the ring.
        val travel = (base + phase * 1.2f) % 1f
        val orbit = outerEdge + unit * 0.012f + travel * medalRadius * 0.35f
        val angle = base * 2f * PI.toFloat() + phase * 1.4f
        val mote = Offset(centre.x + cos(angle) * orbit, centre.y + orbit * sin(angle))
        // index % 3 cycles the motes through three sizes: 0.005, 0.007 and 0.009 × unit.
        val moteSize = unit * (0.005f + index % 3 * 0.002f)

        drawCircle(
            brush = Brush.radialGradient(listOf(Color(0xFFFFE296).copy(alpha = (1f - travel) * 0.75f), Color.Transparent), mote, moteSize * 3f),
            radius = moteSize * 3f,
            center = mote
        )
    }
}

private fun DrawScope.sheen(
    phase: Float,
    center: Color,
    peak: Float,
    width: Float = 0.3f
) {
    val span = size.width + size.height
    // Over one phase cycle the band centre moves from −0.25 × span to 1.25 × span, so it starts
    // and ends fully outside the rect. For 100×100, span is 200 and the centre runs from −50 to
    // 250.
    val sweep = -span * 0.25f + (phase % 1f) * span * 1.5f
    // This is the half-width of the band. The default 0.3 gives 30 on a span of 200.
    val band = span * width / 2f

    drawRect(
        Brush.linearGradient(
            0f to Color.Transparent,
            0.5f to center.copy(alpha = peak),
            1f to Color.Transparent,
            start = Offset(sweep - band, 0f),
            end = Offset(sweep + band, size.height)
        )
    )
}

private fun DrawScope.drawLiquidGoldSkin(
    phase: Float,
    base: Color,
    accent: Color,
    paint: SkinPaint
) {
    skinBase(base, accent, 0.62f)

    val bands = 7

    repeat(bands) { band ->
        val laneY = (band + 0.5f) * (size.height / bands.toFloat())
        val billow = size.height * (0.026f + (band % 3) * 0.018f)

        repeat(30) { column ->
            val across = column / 29f
            val ribbon = laneY + sin(across * 5.2f + band * 1.3f + phase * 2f * PI.toFloat() * 0.35f) * billow
            val paintColor = if (band % 2 == 0) paint.hot else paint.body
            val alphaValue = 0.085f + (band % 2) * 0.05f

            blob(paintColor, Offset(across * size.width, ribbon), size.minDimension * 0.3f, alphaValue, 0.42f)
        }
    }

    repeat(3) { bloom ->
        repeat(34) { column ->
            val across = column / 33f
            val top = 0.22f + bloom * 0.3f
            val ribbon = top * size.height + sin(across * 6.1f + bloom + phase * 2f * PI.toFloat() * 0.5f) * size.height * 0.032f

            blob(paint.white, Offset(across * size.width, ribbon), size.minDimension * 0.075f, 0.16f - bloom * 0.035f, 0.5f)
        }
    }

    sheen(phase, Color(0xFFFFF4CD), 0.3f, 0.24f)
    // The second sheen runs half a cycle behind, so one band is always crossing the skin.
    sheen((phase + 0.5f) % 1f, Color(0xFFFFE9A8), 0.16f, 0.4f)
}
