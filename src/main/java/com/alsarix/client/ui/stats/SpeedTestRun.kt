package com.alsarix.client.ui.stats

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.alsarix.client.util.SpeedTester

/** Runs the speed test, reporting progress, then stores the result and whether it failed. */
internal suspend fun runSpeedTest(
    progress: MutableFloatState,
    result: MutableState<SpeedTester.Result?>,
    failed: MutableState<Boolean>,
    running: MutableState<Boolean>,
) {
    val r = SpeedTester.run(true) { progress.floatValue = it }
    result.value = r
    failed.value = r == null
    // Cleared last, so anyone seeing running false already sees the result and failed flag.
    running.value = false
}
