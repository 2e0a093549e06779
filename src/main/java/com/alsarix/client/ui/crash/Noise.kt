package com.alsarix.client.ui.crash

// Детерминированный псевдослучайный поток (LCG) в [0,1].
internal class Noise(seed: Int) {
    private var s = seed
    fun next(): Float {
        // Int multiplication wraps on overflow, and the mask clears the sign bit, keeping s
        // non-negative.
        s = (s * 1103515245 + 12345) and 0x7fffffff
        return s / 2_147_483_647f
    }
}
