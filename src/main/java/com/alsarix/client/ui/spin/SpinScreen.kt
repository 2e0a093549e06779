/*
 * Shows a wheel-of-prizes screen driven by a SpinViewModel whose UI state picks between a loading
 * spinner, a disabled notice and the wheel with its controls. Tapping the button calls spin();
 * when the view model publishes a landing index, an Animatable turns the wheel to rest on that
 * segment and then reports back through onSpinSettled. The wheel is drawn on a Canvas: a fixed
 * gold rim, segments rotated by the animated angle, a fixed hub, and a separate fixed pointer on
 * top. Whenever the state carries a result, a haptic fires and a dialog shows the prize, where any
 * coupon code can be tapped to copy it.
 */
package com.alsarix.client.ui.spin

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.SpinResult
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.rememberHaptics
import com.alsarix.client.ui.theme.accent
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters
import kotlin.math.cos
import kotlin.math.sin

// Six full turns before the wheel settles on the prize.
private const val FULL_TURNS = 6
/**
 * Length of the landing tween in milliseconds; the button stays in its spinning look until the
 * view model clears isSpinning.
 */
private const val SPIN_DURATION_MS = 4200

@Composable
fun SpinScreen(
    model: SpinViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen redraws only from
    // state gathered while visible.
    val ui by model.ui.collectAsStateWithLifecycle()
    val haptics = rememberHaptics()

    // The landing segment comes from the view model; the wheel is then driven
    // to rest on it after several full turns.
    val rotation = remember { Animatable(0f) }
    // Keyed on landingIndex, so this runs again only when that value changes, and a new key
    // cancels any run still animating.
    LaunchedEffect(ui.landingIndex) {
        // Each guard leaves the wheel where it is: no landing index yet, no status, or no
        // segments; the empty check also keeps the division below away from zero.
        val index = ui.landingIndex ?: return@LaunchedEffect
        val segments = ui.status?.segments ?: return@LaunchedEffect
        if (segments.isEmpty()) return@LaunchedEffect

        // Degrees per segment, for example 360 / 8 = 45.
        val sweep = 360f / segments.size

        // The pointer is fixed at the top. Give the wheel its full turns, then
        // land so the centre of the winning segment sits under the pointer.
        val resting = (sweep * index) + (sweep / 2f)
        // Segments are drawn clockwise from the top, so turning the wheel back by a segment's
        // centre angle brings that centre under the pointer. With 8 segments and index 2, resting
        // is 90 + 22.5 = 112.5 and target is 2160 - 112.5 = 2047.5, which ends 247.5 degrees past
        // whole turns, the same as -112.5.
        val target = 360f * FULL_TURNS - resting

        // Starting every spin from zero keeps the six full turns; without it a second landing on
        // the same segment would already be at its target and would not move.
        rotation.snapTo(0f)
        rotation.animateTo(target, tween(SPIN_DURATION_MS, easing = SpinEasing))
        // Reached only after animateTo completes, so a cancelled run never reports the spin as
        // settled.
        model.onSpinSettled()
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            stringResource(R.string.spin_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            stringResource(R.string.spin_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))

        when {
            // The spinner appears only before any status has arrived; a reload with a status
            // already held keeps the wheel on screen.
            ui.isLoading && ui.status == null -> Box(
                Modifier
                    .fillMaxWidth()
                    .height(240.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }

            // A null status while not loading falls through to the else branch, where the wheel
            // draws nothing for its empty list and no button is shown.
            ui.status?.enabled == false -> AppCard {
                Text(
                    stringResource(R.string.spin_disabled),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            else -> {
                // Reading rotation.value here recomposes the screen on each animation frame, which
                // is what turns the wheel.
                Wheel(
                    segments = ui.status?.segments.orEmpty(),
                    rotation = rotation.value,
                    spinning = ui.isSpinning,
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .aspectRatio(1f),
                )

                Spacer(Modifier.height(28.dp))

                val status = ui.status
                if (status != null) {
                    when {
                        // The isSpinning check keeps the button visible while the landing
                        // animation runs, even if the status already says the spin was used.
                        status.alreadySpun && !ui.isSpinning ->
                            AlreadySpunCard(status.todaysPrize, status.nextSpinAt)
                        else -> {
                            // Disabled during a spin as well as when the status forbids it, which
                            // stops repeated taps from starting overlapping spins.
                            SpinButton(
                                enabled = !ui.isSpinning && status.canSpin,
                                spinning = ui.isSpinning,
                                onClick = { haptics.tick(); model.spin() },
                            )
                            // The remaining count is hidden during a spin and shown only when the
                            // status asks for it.
                            if (status.showsRemaining && !ui.isSpinning) {
                                Spacer(Modifier.height(10.dp))
                                Text(
                                    stringResource(
                                        R.string.spin_remaining,
                                        Formatters.count(status.spinsLeft),
                                        Formatters.count(status.spinsAllowed),
                                    ),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    }
                }
            }
        }

        // The error line appears under whichever branch was chosen above, including the loading
        // and disabled ones.
        ui.error?.let { message ->
            Spacer(Modifier.height(16.dp))
            Text(
                message,
                color = danger,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }

        Spacer(Modifier.height(28.dp))
    }

    // A spin finished: a soft tick for a miss, and a small flourish for a win.
    LaunchedEffect(ui.result) {
        // Keyed on the result itself, so the haptic fires once for each new result rather than on
        // every recomposition; a null result does nothing.
        ui.result?.let { if (it.isNothing) haptics.tick() else haptics.success() }
    }
    // The dialog stays up as long as the state holds a result; both the OK button and an outside
    // tap call dismissResult.
    ui.result?.let { result ->
        PrizeDialog(result, onDismiss = { model.dismissResult() })
    }
}

@Composable
private fun SpinButton(enabled: Boolean, spinning: Boolean, onClick: () -> Unit) {
    // A soft pulse while the button is ready; flat while disabled or spinning.
    val pulse = rememberInfiniteTransition("pulse")
    // While disabled or spinning, both ends are 1f, so the transition keeps running but the scale
    // stays flat; the new target takes effect as the flag changes.
    val scale by pulse.animateFloat(
        initialValue = 1f,
        targetValue = if (enabled && !spinning) 1.04f else 1f,
        animationSpec = infiniteRepeatable(
            tween(1400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "scale",
    )

    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth(0.66f)
            .height(54.dp)
            .graphicsScale(scale),
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
        ),
    ) {
        // During a spin the progress ring replaces the icon and label, so the button keeps its
        // size.
        if (spinning) {
            CircularProgressIndicator(
                Modifier.size(22.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(Icons.Filled.Casino, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.size(8.dp))
            Text(
                stringResource(R.string.spin_action),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

/**
 * Scaling happens at draw time, so the pulse does not change the button's layout size or push its
 * neighbours.
 */
private fun Modifier.graphicsScale(scale: Float): Modifier =
    this.then(Modifier.scale(scale))

/**
 * The list order sets the wheel order: index 0 starts at the top and later segments follow
 * clockwise, which must match the landing index the view model gives.
 */
@Composable
private fun Wheel(
    segments: List<String>,
    rotation: Float,
    spinning: Boolean,
    modifier: Modifier = Modifier,
) {
    // With no segments the wheel emits nothing, not even the pointer.
    if (segments.isEmpty()) return

    // Resolved up front: LocalDensity and MaterialTheme are composable reads,
    // and the draw lambda below is not composable.
    val labelSize = with(LocalDensity.current) { 12.sp.toPx() }
    val hubFill = MaterialTheme.colorScheme.surface

    // The rim breathes. Brighter and faster while the wheel is turning, slower
    // and dimmer at rest.
    val rim = rememberInfiniteTransition("rim")
    // Glow alpha swings between 0.55 and its target: up to 1 every 600 ms while spinning, up to
    // 0.75 every 2200 ms at rest.
    val rimGlow by rim.animateFloat(
        initialValue = 0.55f,
        targetValue = if (spinning) 1f else 0.75f,
        animationSpec = infiniteRepeatable(
            tween(if (spinning) 600 else 2200),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "glow",
    )
    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // For a 300 px square canvas: outerRadius 150, wheelRadius 132, rimWidth 18, so the
            // rim fills the outer 12 percent.
            val segmentSweep = 360f / segments.size
            val outerRadius = size.minDimension / 2f
            val wheelRadius = outerRadius * 0.88f
            val rimWidth = outerRadius - wheelRadius
            val center = Offset(size.width / 2f, size.height / 2f)

            // Rim first, then the rotating segments, then the fixed hub.
            drawRim(center, rimWidth, wheelRadius, rimGlow)

            // Degrees beyond 360 wrap naturally, so the 2047.5 target from six turns draws
            // correctly; the rim and hub sit outside this block and stay still.
            withTransform({ rotate(rotation, center) }) {
                segments.forEachIndexed { index, label ->
                    val startAngle = index * segmentSweep - 90f
                    // Colours cycle by index modulo eight, so with more than eight segments the
                    // palette repeats.
                    val (dark, light) = SEGMENT_COLORS[index % SEGMENT_COLORS.size]

                    // Light at the centre fading to dark at the rim, spread over the whole disc
                    // rather than each wedge.
                    val disc = Brush.radialGradient(
                        colors = listOf(light, dark),
                        center = center,
                        radius = wheelRadius,
                    )
                    // useCenter turns the arc into a pie wedge; index 0 starts at -90, straight
                    // up, and sweeps clockwise.
                    drawArc(
                        brush = disc,
                        startAngle = startAngle,
                        sweepAngle = segmentSweep,
                        useCenter = true,
                        topLeft = Offset(center.x - wheelRadius, center.y - wheelRadius),
                        size = Size(wheelRadius * 2f, wheelRadius * 2f),
                    )

                    val border = Color.White.copy(alpha = 0.18f)
                    // Only the leading edge of each segment gets a divider; since every segment
                    // draws its own, all boundaries are covered.
                    val startRad = Math.toRadians(startAngle.toDouble())
                    drawLine(
                        color = border,
                        start = center,
                        end = Offset(
                            center.x + cos(startRad).toFloat() * wheelRadius,
                            center.y + sin(startRad).toFloat() * wheelRadius,
                        ),
                        strokeWidth = 1.5f,
                    )

                    // Drawn inside the rotate block, so labels turn with their segments.
                    drawSegmentLabel(label, center, wheelRadius, startAngle, segmentSweep, labelSize)
                }
            }

            // Drawn last so the hub covers the point where all wedges and dividers meet.
            drawHub(center, wheelRadius, hubFill, rimGlow)
        }
        // The pointer is fixed while the wheel turns, so it is its own
        // composable rather than part of the rotating canvas above.
        Pointer(Modifier.fillMaxSize())
    }
}

// Fixed gold, independent of the theme accent.
private val GoldDeep = Color(0xFFB98A1E)
private val GoldLight = Color(0xFFFFD87A)

/** A gold ring with a circle of jewels whose brightness follows [glow]. */
private fun DrawScope.drawRim(center: Offset, rimWidth: Float, wheelRadius: Float, glow: Float) {
    // Five alternating stops give two bright highlights around the ring.
    val rimBrush = Brush.sweepGradient(
        listOf(GoldDeep, GoldLight, GoldDeep, GoldLight, GoldDeep),
        center = center,
    )
    // A stroke is centred on its path, so a circle at the middle of the band with width rimWidth
    // spans wheelRadius to outerRadius; with the 300 px example, 132 + 9 = 141.
    val mid = wheelRadius + rimWidth / 2f
    drawCircle(
        brush = rimBrush,
        radius = mid,
        center = center,
        style = Stroke(width = rimWidth),
    )

    // Jewels evenly spaced along the middle of the rim.
    val dots = 24
    // Twenty-four jewels 15 degrees apart, starting at the right-hand side; each has a radius of
    // 16 percent of the rim width, about 2.9 px in the example.
    repeat(dots) { index ->
        val a = Math.toRadians(360.0 / dots * index)
        val radius = mid
        drawCircle(
            color = GoldLight.copy(alpha = glow),
            radius = rimWidth * 0.16f,
            center = Offset(
                center.x + cos(a).toFloat() * radius,
                center.y + sin(a).toFloat() * radius,
            ),
        )
    }
}

/**
 * A gold disc of 17 percent of the wheel radius with an 11 percent cap over it, leaving a gold
 * band; for a radius of 132 that is about 22.4 px and 14.5 px.
 */
private fun DrawScope.drawHub(center: Offset, wheelRadius: Float, fill: Color, glow: Float) {
    val hubRadius = wheelRadius * 0.17f
    drawCircle(
        brush = Brush.radialGradient(listOf(GoldLight, GoldDeep), center = center, radius = hubRadius),
        radius = hubRadius,
        center = center,
    )
    // A surface-coloured cap with a glowing gold outline.
    drawCircle(color = fill, radius = wheelRadius * 0.11f, center = center)
    drawCircle(
        color = GoldLight.copy(alpha = glow),
        radius = wheelRadius * 0.11f,
        center = center,
        style = Stroke(width = 2f),
    )
}

/**
 * Places the label on the segment's centre line at 63 percent of the radius and turns it so it
 * lies across that line with its top facing outward.
 */
private fun DrawScope.drawSegmentLabel(
    label: String,
    center: Offset,
    wheelRadius: Float,
    startAngle: Float,
    segmentSweep: Float,
    labelSize: Float,
) {
    // For index 1 of 8 segments, start -45 plus half of 45 gives a mid angle of -22.5.
    val midAngle = startAngle + segmentSweep / 2f
    val midRad = Math.toRadians(midAngle.toDouble())
    val labelRadius = wheelRadius * 0.63f
    val labelX = center.x + cos(midRad).toFloat() * labelRadius
    val labelY = center.y + sin(midRad).toFloat() * labelRadius

    drawContext.canvas.nativeCanvas.apply {
        // save and restore limit the per-label rotation to this text, so it does not tilt the next
        // label or the hub.
        save()
        // Adding 90 makes the baseline perpendicular to the radius; at the top segment the total
        // is 0 and the text is level.
        rotate(midAngle + 90f, labelX, labelY)
        drawText(
            label,
            labelX,
            labelY,
            Paint().apply {
                color = android.graphics.Color.WHITE
                textSize = labelSize
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
                isFakeBoldText = true
                // A dark shadow, 4 px blur and 1 px down, keeps the white text readable on the
                // lighter colours.
                setShadowLayer(4f, 0f, 1f, android.graphics.Color.argb(140, 0, 0, 0))
            },
        )
        restore()
    }
}

/** A small downward-pointing arrow fixed at the top centre. */
@Composable
private fun Pointer(modifier: Modifier) {
    // Everything scales with the canvas: on 300 px, the arrow is 27 px wide, starts 3.6 px down
    // and its tip reaches about 35 px, past the rim's inner edge.
    Canvas(modifier) {
        val tip = size.height * 0.105f
        val half = size.width * 0.045f
        val inset = size.height * 0.012f
        val cx = size.width / 2f
        val path = Path().apply {
            moveTo(cx - half, inset)
            lineTo(cx + half, inset)
            lineTo(cx, tip + inset)
            close()
        }
        // A slight drop shadow under the arrow.
        val shadow = Path().apply {
            moveTo(cx - half, inset + 2f)
            lineTo(cx + half, inset + 2f)
            lineTo(cx, tip + inset + 2f)
            close()
        }
        drawPath(shadow, Color.Black.copy(alpha = 0.35f))
        drawPath(path, Brush.verticalGradient(listOf(GoldLight, GoldDeep)))
    }
}

/**
 * The prize line shows only for a non-blank prize and the time row only when
 * Formatters.isoDateTime returns a value, so with neither the card is empty.
 */
@Composable
private fun AlreadySpunCard(prize: String?, nextAt: String?) {
    AppCard {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            if (!prize.isNullOrBlank()) {
                Text(
                    stringResource(R.string.spin_already, prize),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(10.dp))
            }
            Formatters.isoDateTime(nextAt)?.let { next ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Filled.Schedule,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.size(6.dp))
                    Text(
                        stringResource(R.string.spin_next_at, next),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

@Composable
private fun PrizeDialog(result: SpinResult, onDismiss: () -> Unit) {
    // The icon, title and label colours use the muted scheme when the result is nothing and the
    // accent colour otherwise.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_ok)) } },
        icon = {
            Icon(
                Icons.Filled.Casino,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = if (result.isNothing) MaterialTheme.colorScheme.onSurfaceVariant else accent,
            )
        },
        title = {
            Text(
                stringResource(
                    if (result.isNothing) R.string.spin_lost_title else R.string.spin_won_title,
                ),
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    result.label,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (result.isNothing) {
                        MaterialTheme.colorScheme.onSurface
                    } else {
                        accent
                    },
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                val coupon = result.couponCode
                // The copy block appears only when the result carries a coupon code.
                if (coupon != null) {
                    Spacer(Modifier.height(16.dp))
                    // Context and message are read here because the click lambda below is not
                    // composable.
                    val context = LocalContext.current
                    val copiedMessage = stringResource(R.string.points_code_copied)
                    // The code is tappable to copy, not just displayed.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .clickable {
                                // The Toast is shown right after the copy attempt, inside the same
                                // click handler.
                                copyToClipboard(context, coupon)
                                Toast.makeText(context, copiedMessage, Toast.LENGTH_SHORT).show()
                            }
                            .padding(start = 16.dp, end = 10.dp, top = 10.dp, bottom = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            coupon,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.width(10.dp))
                        Icon(
                            Icons.Filled.ContentCopy,
                            contentDescription = stringResource(R.string.pay_copy),
                            modifier = Modifier.size(17.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.spin_coupon_note),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        },
    )
}

private fun copyToClipboard(context: Context, value: String) {
    // runCatching drops any exception from the service lookup, the cast or setPrimaryClip, so a
    // failed copy leaves the clipboard as it was rather than throwing into the click handler.
    runCatching {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is only a description of the clip; the copied text is the coupon value.
        clipboard.setPrimaryClip(ClipData.newPlainText("discount-code", value))
    }
}

// Fast start and a long deceleration, so the wheel lands on the result with inertia.
private val SpinEasing = CubicBezierEasing(0.12f, 0.72f, 0.13f, 1f)

// Eight panel colours, each a dark-to-light pair so the radial gradient has
// somewhere to go.
private val SEGMENT_COLORS: List<Pair<Color, Color>> = listOf(
    Color(0xFF6D4AF0) to Color(0xFF8B6CFF),
    Color(0xFF1E3A8A) to Color(0xFF3B6FE0),
    Color(0xFF7E22CE) to Color(0xFFA855F7),
    Color(0xFF0E7490) to Color(0xFF22B8CF),
    Color(0xFF4338CA) to Color(0xFF6366F1),
    Color(0xFF9333EA) to Color(0xFFC084FC),
    Color(0xFF0F766E) to Color(0xFF14B8A6),
    Color(0xFF1D4ED8) to Color(0xFF60A5FA),
)
