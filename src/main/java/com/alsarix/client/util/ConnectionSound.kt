/*
 * Plays a short two-note chime by synthesizing 16-bit mono PCM in memory and handing it to a
 * static-mode AudioTrack. connected and disconnected pass the same two frequencies in opposite
 * order to play. play checks the ringer mode on the caller's thread, then builds and plays the
 * samples in a Default-dispatcher coroutine launched in the caller's scope. buildSamples lays the
 * notes back to back in one ShortArray. writeAndPlay writes that array in a single pass and
 * releases the track from a marker callback at its last frame. Any exception while building or
 * playing is swallowed by runCatching.
 */
package com.alsarix.client.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.sin

/**
 * A two-tone chime played on connect / disconnect.
 * The two sounds are symmetric: disconnect = connect played in reverse.
 *
 * Connect   → low A  (440 Hz)  →  high E (659 Hz)
 * Disconnect→ high E (659 Hz)  →  low A  (440 Hz)
 *
 * Only plays when the phone is in Normal ringer mode.
 */
object ConnectionSound {

    private const val SAMPLE_RATE = 44100
    private const val NOTE_MS     = 150
    private const val AMPLITUDE   = 0.18 // 0–1, kept low so it's not jarring

    fun connected(context: Context, scope: CoroutineScope) {
        // low → high  (ascending)
        play(context, scope, notes = listOf(440.0, 659.25))
    }

    fun disconnected(context: Context, scope: CoroutineScope) {
        // high → low  (descending = reversed)
        play(context, scope, notes = listOf(659.25, 440.0))
    }

    // ── Internals ─────────────────────────────────────────────────────────────

    private fun play(context: Context, scope: CoroutineScope, notes: List<Double>) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        if (audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL) return

        scope.launch(Dispatchers.Default) {
            runCatching {
                val samples = buildSamples(notes)
                writeAndPlay(samples)
            }
        }
    }

    private fun buildSamples(notes: List<Double>): ShortArray {
        // At 44100 Hz and 150 ms this is 44100 * 150 / 1000 = 6615 samples per note, so two notes
        // fill 13230 samples, about 0.3 s.
        val samplesPerNote = SAMPLE_RATE * NOTE_MS / 1000
        val total          = samplesPerNote * notes.size
        val buffer         = ShortArray(total)

        for (noteIdx in notes.indices) {
            val freq   = notes[noteIdx]
            val offset = noteIdx * samplesPerNote

            for (i in 0 until samplesPerNote) {
                val t     = i.toDouble() / SAMPLE_RATE
                val ratio = i.toDouble() / samplesPerNote

                // Raised-cosine fade-in (15%) + fade-out (45%) per note
                val envelope = when {
                    // The envelope rises from 0 to 1 over the first 15% of the note, holds at 1
                    // until 55%, then falls back to 0 by the end, so each note starts and ends at
                    // silence.
                    ratio < 0.15 -> (1.0 - cos(Math.PI * ratio / 0.15)) * 0.5
                    ratio > 0.55 -> (1.0 + cos(Math.PI * (ratio - 0.55) / 0.45)) * 0.5
                    else         -> 1.0
                }

                // The fundamental plus the 0.18 overtone peaks at 1.18 at most. Scaled by 0.18
                // that is about 0.21 of full scale, so the conversion to Short stays in range.
                val sample = (
                    sin(2 * Math.PI * freq           * t) +  // fundamental
                    sin(2 * Math.PI * freq * 2        * t) * 0.18  // soft octave overtone
                ) * AMPLITUDE * envelope

                // The note index sets only the write offset. Because i restarts at 0 for each
                // note, t and the envelope also restart, and every note begins at zero phase.
                buffer[offset + i] = (sample * Short.MAX_VALUE).toInt().toShort()
            }
        }
        return buffer
    }

    private fun writeAndPlay(samples: ShortArray) {
        // MODE_STATIC needs the buffer to hold the whole clip, so it is sized to exactly the
        // sample data and written before play is called.
        val byteSize = samples.size * 2 // 16-bit = 2 bytes per sample

        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(SAMPLE_RATE)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setBufferSizeInBytes(byteSize)
            .setTransferMode(AudioTrack.MODE_STATIC)
            .build()

        track.write(samples, 0, samples.size)
        // With mono audio one frame is one sample, so the marker fires when playback reaches the
        // final sample.
        track.setNotificationMarkerPosition(samples.size)
        track.setPlaybackPositionUpdateListener(
            object : AudioTrack.OnPlaybackPositionUpdateListener {
                override fun onMarkerReached(t: AudioTrack?) {
                    // The listener is the only place the track is stopped and released.
                    runCatching { t?.stop(); t?.release() }
                }
                override fun onPeriodicNotification(t: AudioTrack?) {}
            }
        )
        track.play()
    }
}
