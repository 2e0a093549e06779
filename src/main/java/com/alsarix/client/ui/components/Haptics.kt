package com.alsarix.client.ui.components

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View

/**
 * Haptic feedback for UI state changes, using the system haptic feedback constants.
 */
class Haptics(private val view: View) {

    /** A subtle, neutral tick. */
    fun tick() = fire(HapticFeedbackConstants.CLOCK_TICK)

    /** A confirmation. */
    fun success() = fire(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            HapticFeedbackConstants.CONFIRM
        else
            HapticFeedbackConstants.VIRTUAL_KEY,
    )

    /** A rejection or failure. */
    fun failure() = fire(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            HapticFeedbackConstants.REJECT
        else
            HapticFeedbackConstants.LONG_PRESS,
    )

    /**
     * All three patterns pass through here; below Android R, success and failure fall back to
     * VIRTUAL_KEY and LONG_PRESS, since CONFIRM and REJECT start at R.
     */
    private fun fire(constant: Int) {
        // performHapticFeedback itself honours the user's "touch feedback" setting.
        view.performHapticFeedback(constant)
    }
}
