package com.alsarix.client.util

import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Display formatting shared by the screens. Numbers use the current locale's digits; sizes are
 * binary (1 KB = 1024 B). Server times are ISO-8601 ("2024-05-01T12:34:56.789Z").
 */
object Formatters {

    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")
    private const val DAY_MS = 86_400_000L
    private val ISO = Regex("""(\d{4}-\d{2}-\d{2})[T ](\d{2}:\d{2}(?::\d{2})?)(?:\.(\d+))?(Z|[+-]\d{2}:?\d{2})?""")

    fun count(n: Long): String = String.format(Locale.getDefault(), "%d", n)
    fun count(n: Int): String = count(n.toLong())

    /** With the locale's thousands separator: 1800000 -> "1,800,000". */
    fun grouped(n: Long): String = NumberFormat.getIntegerInstance().format(n)

    fun decimal(value: Double, places: Int): String = String.format(Locale.getDefault(), "%.${places}f", value)

    /** 512 -> "512 B", 1536 -> "1.5 KB", 1073741824 -> "1.0 GB". */
    fun bytes(b: Long): String {
        if (b < 1024) return "${count(b)} ${UNITS[0]}"
        var v = b.toDouble()
        var i = 0
        while (v >= 1024 && i < UNITS.lastIndex) {
            v /= 1024
            i++
        }
        return "${decimal(v, 1)} ${UNITS[i]}"
    }

    /** Bytes per second. */
    fun speed(bytesPerSecond: Long): String = "${bytes(bytesPerSecond)}/s"

    /** 3_725_000 ms -> "1h 2m", 125_000 -> "2m 5s", 30_000 -> "30s". */
    fun duration(ms: Long): String {
        val s = ms / 1000
        val h = s / 3600
        val m = s % 3600 / 60
        val sec = s % 60
        return when {
            h > 0 -> "${count(h)}h ${count(m)}m"
            m > 0 && sec > 0 -> "${count(m)}m ${count(sec)}s"
            m > 0 -> "${count(m)}m"
            else -> "${count(sec)}s"
        }
    }

    /** A subscription's expiry, given in epoch seconds, as a local date. */
    fun expiry(epochSeconds: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(epochSeconds * 1000))

    /** Null when [iso] is null, blank or not an ISO-8601 time. Without a zone, UTC. */
    fun epochMillis(iso: String?): Long? {
        val m = ISO.matchEntire(iso?.trim() ?: return null) ?: return null
        val (date, time, fraction, zone) = m.destructured
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            isLenient = false
            timeZone = TimeZone.getTimeZone(if (zone.isEmpty() || zone == "Z") "UTC" else "GMT$zone")
        }
        val base = runCatching { fmt.parse("${date}T${if (time.length == 5) "$time:00" else time}") }.getOrNull()
            ?: return null
        return base.time + fraction.take(3).padEnd(3, '0').toInt()
    }

    fun nowIso(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date())

    /** Local time of day ("14:05"), or null when [iso] does not parse. */
    fun isoTime(iso: String?): String? =
        epochMillis(iso)?.let { DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(it)) }

    /** Local date and time, or null when [iso] does not parse. */
    fun isoDateTime(iso: String?): String? =
        epochMillis(iso)?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(it)) }

    /** Whole days left until [iso], rounded up (0 once passed); null when it does not parse. */
    fun daysUntil(iso: String): Int? =
        epochMillis(iso)?.let { ((it - System.currentTimeMillis() + DAY_MS - 1) / DAY_MS).coerceAtLeast(0).toInt() }
}
