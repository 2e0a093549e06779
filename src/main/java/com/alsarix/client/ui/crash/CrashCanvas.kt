/*
 * Draws the animated crash-game scene on a Compose Canvas: a sky with a grid, a gun, and either a
 * betting-phase reload bar or a flight trajectory that ends in a shell or an explosion, then a
 * large centred number. CrashCanvas reads the frame state inside the draw lambda, so the scene is
 * redrawn from the current CrashState whenever that value changes. Each painter works in a unit u
 * of 1/260 of the canvas's shorter side, so shapes scale with the view. curvePoint is the one
 * mapping from (multiplier, time) to pixels, and the gun is anchored near that mapping's baseline,
 * so the trail starts near the barrel.
 */
package com.alsarix.client.ui.crash

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import com.alsarix.client.data.model.CrashCurve
import com.alsarix.client.data.model.CrashPhase
import com.alsarix.client.data.model.CrashState
import com.alsarix.client.util.Formatters
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sin

/**
 * Maps time to x across 7.5%–91.5% of the width and multiplier 1..span to y from 86% down to 20%
 * of the height. Example: w=1000 and t=tSpan/2 give gx=75+420=495; m=span gives gy=0.20h. The
 * caller keeps span at least 1.7, so span-1 is never zero.
 */
private fun curvePoint(m: Double, span: Double, t: Double, tSpan: Double, w: Float, h: Float): Offset {
    val gx = 0.075f * w + (t / tSpan).toFloat() * (w * 0.84f)
    val gy = h - 0.14f * h - (((m - 1.0) / (span - 1.0)).toFloat()) * (h * 0.66f)
    return Offset(gx, gy)
}

@Composable
fun CrashCanvas(
    state: CrashState?,
    curve: CrashCurve,
    phase: CrashPhase,
    cashedOut: Boolean,
    frame: State<Long>,
    modifier: Modifier = Modifier,
) {
    val measurer = rememberTextMeasurer()
    Canvas(modifier.fillMaxSize()) {
        // Reading the State inside the draw block ties this Canvas's redraw to changes in the
        // frame value.
        @Suppress("UNUSED_VARIABLE") val tick = frame.value   // per-frame invalidation

        drawSky()

        // The gun's y sits at 86% of the height, the same baseline curvePoint uses for multiplier
        // 1.
        val gunX = 0.085f * size.width
        val gunY = size.height - size.height * 0.14f
        // liveM only feeds the displayed number and maxM drives the trajectory; both fall back to
        // 1.0 without a state, which collapses the trail to a single point.
        val liveM = state?.liveMultiplier(curve) ?: 1.0
        val maxM = state?.liveExact(curve) ?: 1.0
        val countdownS = state?.countdownSeconds() ?: 0.0

        if (phase == CrashPhase.BETTING) {
            // Idle gun with the reload bar filling as the betting window closes.
            drawGun(gunX, gunY, fired = false, hot = false)
            drawReload(gunX, gunY, countdownS, curve)
        } else {
            drawFlight(gunX, gunY, liveM = maxM, curve = curve, phase = phase, cashedOut = cashedOut)
        }
        // The DrawScope itself is passed as the Density used for the px-to-sp conversion.
        drawBigNumber(phase, liveM, countdownS, measurer, this)
    }
}

// ── palettes ─────────────────────────────────────────────────────────────────

private val SKY_TOP = Color(0xFF0E1730)
private val SKY_BOTTOM = Color(0xFF090C16)
private val STEEL_LIT = Color(0xFF5C6B90)
private val STEEL_MID = Color(0xFF333E5E)
private val STEEL_DARK = Color(0xFF0F1423)
/**
 * Ordered from dark red to near white; drawBoom picks later entries for later, smaller puffs.
 */
private val FIRE = listOf(
    Color(0xFF961A0C), Color(0xFFE24014), Color(0xFFFF7C26), Color(0xFFFFBE60), Color(0xFFFFF8E8),
)

// ── painters ─────────────────────────────────────────────────────────────────

/** Soft elliptical glow centred at ([cx], [cy]), radii [rx]/[ry], rotated by [rotation] degrees. */
private fun DrawScope.blob(
    cx: Float, cy: Float, rx: Float, ry: Float, color: Color, alpha: Float, rotation: Float = 0f,
) {
    // Besides skipping invisible draws, this guards the ry / rx scale below against a zero radius.
    if (rx <= 0f || ry <= 0f || alpha <= 0f) return
    translate(cx, cy) {
        rotate(rotation, Offset.Zero) {
            // squash a circle of radius rx into an ellipse of height ry
            scale(1f, ry / rx, Offset.Zero) {
                // Alpha falls from full at the centre to 55% at 45% of the radius and to zero at
                // the edge.
                drawCircle(
                    Brush.radialGradient(
                        0f to color.copy(alpha = alpha),
                        0.45f to color.copy(alpha = alpha * 0.55f),
                        1f to color.copy(alpha = 0f),
                        center = Offset.Zero, radius = rx,
                    ),
                    radius = rx, center = Offset.Zero,
                )
            }
        }
    }
}

/**
 * The background is a rounded rectangle, four horizontal grid lines at fifths of the height, five
 * vertical lines at sixths of the width, and a ground band over the bottom 20%.
 */
private fun DrawScope.drawSky() {
    drawRoundRect(
        brush = Brush.verticalGradient(listOf(SKY_TOP, SKY_BOTTOM)),
        size = size, cornerRadius = CornerRadius(size.minDimension * 0.07f),
    )
    // faint grid
    val gridC = Color.White.copy(alpha = 0.035f)
    for (i in 1..4) {
        val y = size.height / 5f * i
        drawLine(gridC, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
    }
    for (i in 1..5) {
        val x = size.width / 6f * i
        drawLine(gridC, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
    }
    // ground band
    val y0 = size.height - size.height * 0.2f
    // Copying with alpha 0.09 overrides the alpha byte of the end colour, so the band fades from
    // transparent to 9% at the bottom edge.
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color(0x005A6EA0), Color(0x266ABEFF).copy(alpha = 0.09f)),
            startY = y0, endY = size.height,
        ),
        topLeft = Offset(0f, y0), size = Size(size.width, size.height - y0),
    )
}

/**
 * The gun at ([bx], [by]): a tilted mount, a steel barrel raised about a pivot just
 * above the base, and a breech wheel. [fired] adds a small recoil to the barrel angle;
 * [hot] draws a muzzle flash at the barrel tip.
 */
private fun DrawScope.drawGun(bx: Float, by: Float, fired: Boolean, hot: Boolean) {
    // With a 520 px shorter side, u is 2 px, so every "Nf * u" size below is 2N pixels.
    val u = size.minDimension / 260f  // design unit
    // subtle recoil kick on launch
    val angle = -0.62f + (if (fired) -0.06f else 0f)

    // mount
    translate(bx, by) {
        // The mount is tilted 12.6° about the gun's base point, independently of the barrel angle.
        rotate(12.6f, Offset.Zero) {
            val mount = Path().apply {
                moveTo(4f * u, -5f * u)
                lineTo(-34f * u, 2f * u)
                lineTo(-34f * u, 7f * u)
                lineTo(4f * u, 6f * u)
                close()
            }
            drawPath(mount, Color(0xFF131A2C))
        }
    }

    // barrel, rotated by [angle] about the pivot
    val pivotY = by - 6f * u
    // Converts the barrel angle from radians: the idle -0.62 rad is about -35.5°, and the fired
    // -0.68 rad is about -39°.
    val deg = 180f * angle / PI.toFloat()
    translate(bx, pivotY) {
        rotate(deg, Offset.Zero) {
            val steel = Brush.verticalGradient(
                0f to STEEL_LIT, 0.28f to STEEL_MID, 0.75f to Color(0xFF1A2136), 1f to STEEL_DARK,
                startY = -9f * u, endY = 9f * u,
            )
            // In barrel space the body runs from -10u to 52u, the muzzle band covers 44u–55u, the
            // breech block sits at the back, and two thin strips add a cool top highlight and a
            // warm lower reflection.
            drawRoundRect(steel, Offset(-10f * u, -8f * u), Size(62f * u, 16f * u), cornerRadius = CornerRadius(7f * u))
            drawRoundRect(Color(0xFF2B3550), Offset(44f * u, -10f * u), Size(11f * u, 20f * u), cornerRadius = CornerRadius(4f * u))
            drawRoundRect(Color(0xFF212A44), Offset(-14f * u, -11f * u), Size(16f * u, 22f * u), cornerRadius = CornerRadius(6f * u))
            drawRoundRect(Color(0xFFC8DEFF).copy(alpha = 0.38f), Offset(-8f * u, -8f * u), Size(54f * u, 2.6f * u), cornerRadius = CornerRadius(1.6f * u))
            drawRoundRect(Color(0xFFFFBE78).copy(alpha = 0.16f), Offset(-8f * u, 5.4f * u), Size(54f * u, 2.2f * u), cornerRadius = CornerRadius(1.4f * u))
        }
    }

    // breech wheel with shadow, rim highlight and hub
    val r = 15f * u
    val wx = bx - 2f * u
    val shadowR = r + 7f * u
    // The shadow is a dark glow 7u wider than the wheel and shifted 2u down.
    blob(wx, by + 2f * u, shadowR, shadowR, Color(0xFF0A0E18), 0.9f)
    drawCircle(Color(0xFF1A2237), radius = r, center = Offset(wx, by))
    val rim = 1.4f * u
    // The arc is inset by the rim width; starting at 189° and sweeping 162° clockwise it lights
    // only the upper part of the wheel.
    val arcD = (r - rim) * 2
    drawArc(
        Color(0xFFAAC3F0).copy(alpha = 0.22f), 189f, 162f, false,
        topLeft = Offset(wx - r + rim, by - r + rim), size = Size(arcD, arcD),
        style = Stroke(u * 2.4f),
    )
    drawCircle(Color(0xFF2B3550), radius = u * 4.5f, center = Offset(wx, by))

    // The flash is placed 58u along the barrel direction from the pivot, just past the muzzle
    // band, and each blob is rotated by deg so the flash lines up with the barrel.
    if (hot) {
        // muzzle flash at the barrel tip
        val mx = bx + cos(angle) * 58f * u
        val my = pivotY + sin(angle) * 58f * u
        blob(mx, my, u * 40f, u * 28f, Color(0xFFFF8C32), 0.5f, deg)
        blob(mx, my, 22f * u, 16f * u, Color(0xFFFFC86E), 0.75f, deg)
        blob(mx, my, u * 10f, u * 8f, Color(0xFFFFF8E6), 0.95f, deg)
    }
}

private fun DrawScope.drawReload(bx: Float, by: Float, countdownS: Double, curve: CrashCurve) {
    val u = size.minDimension / 260f
    // a round waiting above and to the left of the gun
    val shellX = bx - 30f * u
    val shellY = by - 34f * u
    blob(shellX, shellY, 30f * u, 22f * u, Color(0xFF78A0FF), 0.30f)
    translate(shellX, shellY) {
        // -35.5° matches the idle barrel angle, so the waiting round lies parallel to the barrel.
        rotate(-35.5f, Offset.Zero) {
            drawOval(Color(0xFFB9C8E6), Offset(-11f * u, -6f * u), Size(22f * u, 12f * u))
            drawOval(Color(0xFFE8F0FF), Offset(-1f * u, -4.2f * u), Size(10f * u, 6.4f * u))
            drawRoundRect(Color(0xFF7D8CAD), Offset(-12f * u, -5.5f * u), Size(5f * u, 11f * u), cornerRadius = CornerRadius(2f * u))
        }
    }
    // reload bar along the bottom, filling from right to left as the betting window closes
    val prog = (1.0 - countdownS / (curve.bettingMs / 1000.0)).coerceIn(0.0, 1.0).toFloat()
    val railY = size.height - 15f * u
    val xStart = 22f * u
    val xEnd = size.width - 22f * u
    drawLine(Color(0xFFFFFFFF).copy(alpha = 0.09f), Offset(xStart, railY), Offset(xEnd, railY), strokeWidth = 3.5f * u, cap = StrokeCap.Round)
    // prog is the elapsed share of the betting window. Example: bettingMs=10000 and 7.5 s left
    // give prog=0.25, so the orange fill covers the right quarter of the rail; 0 s left fills it
    // fully.
    val fillX = xEnd - (xEnd - xStart) * prog
    drawLine(Color(0xFFFFAA46).copy(alpha = 0.85f), Offset(fillX, railY), Offset(xEnd, railY), strokeWidth = 3.5f * u, cap = StrokeCap.Round)
    // Both glows follow the moving fill edge.
    blob(fillX, railY, 22f * u, 14f * u, Color(0xFFFFB450), 0.8f)   // glow at the fill edge
    blob(fillX, railY, 7f * u, 6f * u, Color(0xFFFFFAEB), 0.95f)
}

/** Flight phase: the trajectory up to [liveM] with its filled area, glowing trail and
 *  sparks, the firing gun, and either the shell or the explosion at the tip. */
private fun DrawScope.drawFlight(
    gunX: Float, gunY: Float, liveM: Double, curve: CrashCurve,
    phase: CrashPhase, cashedOut: Boolean,
) {
    val u = size.minDimension / 260f
    // span is the multiplier at the top of the y range: liveM stays at (liveM-1)/(1.6·liveM-1) of
    // the height, with a floor of 1.7 for liveM below about 1.06. tSpan puts span at the right
    // end, so the tip's x fraction is ln(liveM)/ln(1.6·liveM); for liveM=2 that is about 0.6.
    val span = kotlin.math.max(1.7, 1.6 * liveM)
    val tSpan = ln(span) / curve.growth
    // At or below 1.0 the flight has no duration yet, so every sample collapses onto the start
    // point.
    val tLive = if (liveM <= 1.0) 0.0 else ln(liveM) / curve.growth

    // trajectory samples (0..t(liveM))
    val n = 90
    // 91 samples evenly spaced in time; since m = e^(growth·t), the last sample's multiplier
    // equals liveM.
    val pts = (0..n).map { i ->
        val t = i * tLive / n
        val m = exp(curve.growth * t)
        curvePoint(m, span, t, tSpan, size.width, size.height)
    }
    val tip = pts.last()
    val start = pts.first()
    val crashedHere = phase == CrashPhase.CRASHED

    // filled area under the curve
    val fillPath = Path().apply {
        // Drops from the first sample to the bottom edge and back up from the tip, so the closed
        // path fills the area under the curve.
        moveTo(start.x, size.height)
        pts.forEach { lineTo(it.x, it.y) }
        lineTo(tip.x, size.height)
        close()
    }
    drawPath(fillPath, Brush.verticalGradient(
        listOf(
            if (crashedHere) Color(0xFFFF5A3C).copy(alpha = 0.2f) else Color(0xFFFF9632).copy(alpha = 0.18f),
            Color(0xFFFF7828).copy(alpha = 0f)), startY = tip.y, endY = size.height))

    // the burning trail: glow → core → white line
    val line = Path().apply { pts.forEachIndexed { i, p -> if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y) } }
    val lineC = if (crashedHere) Color(0xFFFF6E46) else Color(0xFFFFAA46)
    // Three passes from wide and faint to narrow and bright draw the glow, the core and the white
    // line.
    drawPath(line, color = lineC.copy(alpha = 0.10f), style = Stroke(9f * u, cap = StrokeCap.Round))
    drawPath(line, color = lineC.copy(alpha = 0.30f), style = Stroke(4.5f * u, cap = StrokeCap.Round))
    drawPath(line, color = Color(0xFFFFECC8).copy(alpha = 0.95f), style = Stroke(2f * u, cap = StrokeCap.Round))

    // sparks scattered along the trail
    val rng = Noise(7)
    repeat(22) {
        // For draws in [0, 1) the index stays between 3 and 87, off both ends of the trail.
        val i = (rng.next() * (pts.size - 6)).toInt() + 3
        val p = pts[i]
        blob(p.x - rng.next() * 8f * u, p.y + 2f * u + rng.next() * 12f * u,
            (rng.next() * 4f + 4f) * u, (rng.next() * 3f + 3f) * u,
            Color(0xFFFFAA5A), 0.45f + rng.next() * 0.3f)
    }

    // the gun firing from its emplacement
    drawGun(gunX, gunY, fired = true, hot = true)

    // A crash shows the explosion at the tip; any other non-betting phase shows the shell there.
    if (crashedHere) drawBoom(tip.x, tip.y) else drawShell(pts, cashedOut)
}

private fun DrawScope.drawShell(pts: List<Offset>, cashedOut: Boolean) {
    val u = size.minDimension / 260f
    val tip = pts.last()
    // Five samples back from the tip gives a stable heading; the first point is the fallback when
    // the list is shorter than six.
    val prev = pts.getOrElse(pts.size - 6) { pts.first() }
    // With a collapsed trail atan2(0, 0) is 0, so the shell points to the right.
    val ang = atan2(tip.y - prev.y, tip.x - prev.x) * 180f / PI.toFloat()
    // A cashed-out player sees a green glow and shell in place of orange.
    blob(tip.x, tip.y, 46f * u, 46f * u, Color(if (cashedOut) 0xFF78FFBE else 0xFFFFB450), if (cashedOut) 0.9f else 0.8f)
    translate(tip.x, tip.y) {
        rotate(ang, Offset.Zero) {
            // The plume is a lens shape behind the shell, from -24u to the shell's centre at about
            // 2u, fading out toward its tail.
            val plume = Path().apply { moveTo(-24f * u, 0f); quadraticTo(-10f * u, -5f * u, 2f * u, 0f); quadraticTo(-10f * u, 5f * u, -24f * u, 0f); close() }
            drawPath(plume, Brush.horizontalGradient(listOf(Color(0xFFFF7828).copy(alpha = 0f), Color(0xFFFFEBC8).copy(alpha = 0.85f)),
                startX = -22f * u, endX = 2f * u))
            drawOval(if (cashedOut) Color(0xFFDFFFF0) else Color(0xFFFFF4E2), Offset(-8f * u, -4.6f * u), Size(16f * u, 9.2f * u))
            drawOval(if (cashedOut) Color(0xFF8EFFC9) else Color(0xFFFFD08A), Offset(-7f * u, -3.4f * u), Size(9f * u, 6.8f * u))
        }
    }
}

/** Explosion at the crash point: glow rings, fire cloud, smoke, sparks and a hot core. */
private fun DrawScope.drawBoom(x: Float, y: Float) {
    val u = size.minDimension / 260f
    // Each glow ring's gradient is transparent up to 70% of its radius and peaks at 84%, so each
    // draws as a ring of 112u or 78u, not a disc.
    val rng = Noise(91)
    // blast glow
    listOf(112f to 0.2f, 78f to 0.13f).forEach { (r, a) ->
        drawCircle(Brush.radialGradient(
            0f to Color(0xFFFFB48C).copy(alpha = 0f), 0.7f to Color(0xFFFFB48C).copy(alpha = 0f),
            0.84f to Color(0xFFFFCDAA).copy(alpha = a), 1f to Color(0xFFFF966E).copy(alpha = 0f), center = Offset(x, y), radius = r * u),
            radius = r * u, center = Offset(x, y))
    }
    // fire cloud: large dark puffs first, then smaller, brighter ones on top
    repeat(22) {
        // t runs from 0 to 1 over the 22 puffs: radius shrinks from 76u to 18u, jitter from 30u to
        // 0, alpha rises from 0.13 to 0.63, and early puffs drift up to 6u left and 8u up.
        val t = it / 21f
        val puffR = (76f - 58f * t) * u
        val jitter = 30f * (1f - t) * u
        val dx = (rng.next() - .5f) * jitter + (-6f * (1f - t)) * u
        val dy = (rng.next() - .5f) * jitter + (-8f * (1f - t)) * u
        // (FIRE.size - 1) * t maps t=0 to the darkest colour and only t=1 to the last, brightest
        // one.
        val col = FIRE[((FIRE.size - 1) * t).toInt().coerceIn(0, FIRE.size - 1)]
        blob(x + dx, y + dy, puffR, puffR * (0.72f + rng.next() * 0.42f), col, 0.13f + t * 0.5f, rng.next() * 180f)
    }
    // smoke puffs above the fireball
    repeat(9) {
        val rr = (18f + rng.next() * 56f) * u
        // Angles between -0.45π and -π point up and to the left, since negative y is upward; a
        // further 10u left shift is added.
        val ang = (0.45f + rng.next() * 0.55f) * -PI.toFloat()
        blob(x + cos(ang) * rr - 10f * u, y + sin(ang) * rr,
            (20f + rng.next() * 24f) * u, (16f + rng.next() * 18f) * u, Color(0xFF261E22), 0.3f + rng.next() * 0.22f, rng.next() * 180f)
    }
    // sparks
    repeat(20) {
        // Sparks land on an ellipse band 46u–110u out, squashed to 80% vertically, each glow
        // stretched along its own direction.
        val dir = rng.next() * 2f * PI.toFloat()
        val d = (46f + rng.next() * 64f) * u
        val w = (3f + rng.next() * 6f) * u
        blob(x + cos(dir) * d, y + sin(dir) * d * 0.8f,
            w * 2.6f, w * 1.1f, Color(0xFFFFAA5A), 0.55f + rng.next() * 0.35f,
            dir * 180f / PI.toFloat())
    }
    // A near-white core is painted over the fire cloud.
    blob(x, y, 30f * u, 26f * u, Color(0xFFFFFCF4), 0.55f)
}

private fun DrawScope.drawBigNumber(
    phase: CrashPhase, multiplier: Double, countdownS: Double, measurer: TextMeasurer, density: Density,
) {
    // Betting shows the countdown centred; other phases show the multiplier with a × at 30% height
    // over a dark backing glow.
    val big = phase == CrashPhase.BETTING
    val text = if (big) Formatters.decimal(countdownS, 1) else "${Formatters.decimal(multiplier, 1)}×"
    val col = when {
        // CRASHED is checked first, so its red tint wins over the other colours.
        phase == CrashPhase.CRASHED -> Color(0xFFFF8A7A)
        big -> Color(0xFF9FB0D4)
        else -> Color(0xFFFFD9A0)
    }
    val centre = Offset(size.width / 2f, if (big) size.height / 2f else size.height * 0.30f)
    if (!big) blob(centre.x, centre.y, size.width * 0.34f, size.height * 0.20f, Color(0xFF06080E), 0.82f)
    // Text size is a share of the shorter side converted to sp: with 600 px that is 102 px in
    // betting and 132 px otherwise.
    val sp = with(density) { (size.minDimension * if (big) 0.17f else 0.22f).toSp() }
    val layout = measurer.measure(text, TextStyle(color = col, fontSize = sp, fontWeight = FontWeight.Bold))
    // Subtracting half the measured layout size centres the text on centre.
    drawText(layout, topLeft = Offset(centre.x - layout.size.width / 2f, centre.y - layout.size.height / 2f))
}
