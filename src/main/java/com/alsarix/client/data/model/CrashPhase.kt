/*
 * Round phases, parsed from strings; null or unknown values become BETTING.
 */
package com.alsarix.client.data.model

enum class CrashPhase {
    BETTING, RUNNING, CRASHED;

    companion object {
        fun from(value: String?): CrashPhase = when (value) {
            "RUNNING" -> RUNNING
            "CRASHED" -> CRASHED
            else -> BETTING
        }
    }
}
