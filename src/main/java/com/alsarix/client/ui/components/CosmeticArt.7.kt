package com.alsarix.client.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

// Obsidian: two drifting blobs, three glowing threads with light racing along them,
// and a diagonal sweep that lights up fixed star points as it passes.
private fun DrawScope.drawObsidianSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.62f)
    val w = size.width; val h = size.height; val d = size.minDimension
    val ang = 2f * PI.toFloat() * p
    blob(paint.body, Offset(w * (0.3f + 0.18f * sin(ang)), h * (0.28f + 0.1f * cos(ang.toDouble()).toFloat())), d * 1.15f, 0.17f, stretchY = 1.25f)
    blob(paint.hot, Offset(w * (0.74f - 0.16f * sin((ang + 1.4f).toDouble()).toFloat()), h * (0.74f - 0.12f * cos(ang.toDouble()).toFloat())), d * 0.85f, 0.12f, stretchY = 1.15f)

    // Each thread starts at a fixed anchor and follows a wandering heading, so the
    // ribbons twist rather than fan out as rays from one pivot.
    val anchors = listOf(
        Triple(-0.07f * w, h * 0.30f, 0.42f),
        Triple(1.07f * w, h * 0.66f, 2.8415928f),
        Triple(0.62f * w, -0.07f * h, 1.45f),
    )
    val lengths = listOf(1.25f, 1.15f, 0.85f)
    val steps = 26
    anchors.forEachIndexed { i, (sx, sy, base) ->
        var x = sx; var y = sy
        var heading = base
        val len = lengths[i] * w
        val pts = ArrayList<Offset>(steps + 1)
        // This range is inclusive, giving steps + 1 points to match the capacity.
        for (it in 0..steps) {
            pts.add(Offset(x, y))
            // The heading is steered by a slow wave, so the thread curls.
            heading += 0.16f * sin(it * 0.55f + i * 2.1f)
            // Each step moves len/steps, so the thread's arc length is lengths[i] × w.
            x += cos(heading.toDouble()).toFloat() * (len / steps)
            y += sin(heading.toDouble()).toFloat() * (len / steps)
        }
        val curve = Path().apply {
            moveTo(pts[0].x, pts[0].y)
            // Each curve runs through the midpoints between samples, with the sample as control
            // point, so the ribbon bends without corners.
            for (k in 1 until pts.size - 1) {
                val mx = (pts[k].x + pts[k + 1].x) / 2f; val my = (pts[k].y + pts[k + 1].y) / 2f
                quadraticTo(pts[k].x, pts[k].y, mx, my)
            }
            // Closes the gap left by the last midpoint.
            lineTo(pts.last().x, pts.last().y)
        }
        val breathe = 0.78f + 0.22f * sin(ang - i * 1.7f)
        drawPath(curve, Color(0xFFE0A82E).copy(alpha = 0.20f * breathe), style = Stroke(width = d * 0.052f, cap = StrokeCap.Round))
        drawPath(curve, Color(0xFFF0BE50).copy(alpha = 0.55f * breathe), style = Stroke(width = d * 0.020f, cap = StrokeCap.Round))
        drawPath(curve, Color(0xFFFFF4CD).copy(alpha = 0.95f * breathe), style = Stroke(width = d * 0.008f, cap = StrokeCap.Round))

        // Light races head to tail along the thread.
        val phase = ((p * 1.6f + i * 0.37f) % 1f) * (pts.size - 1)
        // This stops one short of the last point because drawLine reaches to pts[k + 1].
        for (k in 0 until pts.size - 1) {
            val dist = abs(k - phase)
            if (dist > 4f) continue
            // The brightness falls off quadratically. A point 2 steps from the head gets (1−0.5)²
            // = 0.25.
            val f = (1f - dist / 4f).pow(2)
            val halo = Brush.radialGradient(
                listOf(Color(0xFFFFE9A8).copy(alpha = 0.55f * f), Color.Transparent),
                center = pts[k], radius = d * 0.085f,
            )
            drawCircle(halo, radius = d * 0.085f, center = pts[k])
            drawLine(Color.White.copy(alpha = 0.95f * f), pts[k], pts[k + 1], strokeWidth = d * 0.016f, cap = StrokeCap.Round)
        }
    }

    // A diagonal sweep crosses the screen and lights up fixed star points near it.
    val span = w + h
    // fall runs from −0.25 to 1.25 of span. Star positions satisfy (sx+sy)/2 < span/2, so no star
    // is lit at p=0, and all are dark again after about p=0.6.
    val fall = -span * 0.25f + p * span * 1.5f
    repeat(26) { i ->
        val raw = (i * 41) % 100; val sx = w * (raw / 100f)
        val raw2 = (i * 67) % 100; val sy = h * (raw2 / 100f)
        // near is 1 on the sweep line and drops linearly to 0 at 0.16 span away.
        val near = 1f - (abs((sx + sy) * 0.5f - fall) / (span * 0.16f)).coerceIn(0f, 1f)
        if (near > 0.01f) {
            val r = d * (0.012f + 0.006f * (i % 3)) * near
            drawCircle(Brush.radialGradient(listOf(Color.White.copy(alpha = 0.9f * near), Color.Transparent), center = Offset(sx, sy), radius = r * 3.5f),
                radius = r * 3.5f, center = Offset(sx, sy))
        }
    }
    sheen(p, Color(0xFFD6E2FF), strength = 0.20f, widthFraction = 0.34f)
}

// Smoked glass: two soft blobs under three slanted bands with lit edges, and a glint
// sliding along each band.
private fun DrawScope.drawSmokedGlassSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.72f)
    val w = size.width; val h = size.height; val d = size.minDimension
    val ang = 2f * PI.toFloat() * p
    blob(paint.body, Offset(w * 0.72f, h * (0.24f + 0.03f * sin(ang.toDouble()).toFloat())), d * 1.1f, 0.22f)
    blob(paint.hot, Offset(w * 0.24f, h * (0.78f - 0.03f * sin(ang.toDouble()).toFloat())), d * 0.9f, 0.16f)

    val bands = listOf(Triple(0.14f, -0.20f, 1.05f), Triple(0.44f, 0.13f, 1.10f), Triple(0.74f, -0.09f, 1.00f))
    bands.forEachIndexed { i, (y0, slope, reach) ->
        val yBase = y0 * h + sin(i * 2.1f + ang) * h * 0.012f
        // The endpoints sit ±half around yBase. A slope of −0.20 puts the left end 0.11w below the
        // centre line and the right end 0.11w above it.
        val half = slope * w * 0.55f
        val left = Offset(-w * 0.05f, yBase - half)
        val right = Offset(w * reach, yBase + half)
        val thickness = h * 0.26f
        // The band is a slanted slab with a fading fill and lit lips above and below its edge.
        val slab = Path().apply {
            moveTo(left.x, left.y); lineTo(right.x, right.y)
            lineTo(right.x, right.y + thickness); lineTo(left.x, left.y + thickness); close()
        }
        drawPath(slab, Brush.verticalGradient(
            listOf(Color(0xFF9DB4E8).copy(alpha = 0.10f), Color.Transparent),
            startY = yBase, endY = yBase + thickness,
        ))
        drawLine(Color(0xFF5A96FF).copy(alpha = 0.34f), left.copy(y = left.y - d * 0.016f), right.copy(y = right.y - d * 0.016f), strokeWidth = d * 0.020f)
        drawLine(Color(0xFFFF82BE).copy(alpha = 0.30f), left.copy(y = left.y + d * 0.016f), right.copy(y = right.y + d * 0.016f), strokeWidth = d * 0.020f)
        drawLine(Color(0xFFEBF5FF).copy(alpha = 0.85f), left, right, strokeWidth = d * 0.009f)
        // Glints are offset by a third of a cycle per band.
        val glint = (p + i * 0.33f) % 1f
        val spark = Offset(left.x + (right.x - left.x) * glint, left.y + (right.y - left.y) * glint)
        drawCircle(Brush.radialGradient(listOf(Color.White.copy(alpha = 0.85f), Color.Transparent), center = spark, radius = d * 0.11f),
            radius = d * 0.11f, center = spark)
    }
    sheen(p, Color(0xFFCFE0FF), strength = 0.10f, widthFraction = 0.35f)
}

// Velvet: five bolts of soft strokes bowing with a slow wave, alternating hot and
// white paint, with frosted motes rising through the weave.
private fun DrawScope.drawVelvetSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.45f)
    val w = size.width; val h = size.height; val d = size.minDimension
    val bolts = 5
    for (b in 0 until bolts) {
        val boltX = w * (0.1f + 0.2f * b)
        val cols = 26
        for (c in 0 until cols) {
            // t runs from 0 to 1 inclusive. The float divisor keeps the division from being
            // integer.
            val t = c / (cols - 1f)
            val wave = 0.11f + 0.02f * sin(2f * PI.toFloat() * p + b)
            // sin(tπ) is 0 at t=0 and t=1, so each bolt stays pinned at top and bottom and bows
            // most at mid-height.
            val x = boltX + sin(t * PI.toFloat()) * w * wave
            val sheen = if (b % 2 == 0) paint.hot else paint.white
            blob(sheen, Offset(x, t * h), d * 0.34f, 0.038f + 0.016f * (b % 2), stretchY = 0.9f)
        }
    }
    // Frosted motes rising through the weave.
    repeat(30) { i ->
        val fx = w * (((i * 37) % 100) / 100f)
        // The i/30 term spaces the motes evenly. rise wraps from 1 back to 0, sending a mote back
        // to the bottom.
        val rise = (i / 30f + p) % 1f
        val fy = h * (1f - rise)
        // sin(rise·π) is 0 at the wrap and peaks at 0.42 midway.
        blob(paint.white, Offset(fx, fy), d * (0.010f + 0.005f * (i % 3)), sin(rise * PI.toFloat()) * 0.42f)
    }
    sheen(p, Color(0xFFFFC8E4), strength = 0.13f, widthFraction = 0.45f)
}
