package com.alsarix.client.ui.account

import kotlin.random.Random

/**
 * A tiny client-side arithmetic challenge. Operands are 1..9 and subtraction is ordered so the
 * result is never negative.
 */
data class Captcha(val left: Int, val right: Int, val plus: Boolean) {
    val answer: Int get() = if (plus) left + right else left - right
    val question: String get() = "$left ${if (plus) "+" else "\u2212"} $right = ?"

    companion object {
        fun random(): Captcha {
            val plus = Random.nextBoolean()
            val a = Random.nextInt(1, 10)
            val b = Random.nextInt(1, 10)
            return if (plus) Captcha(a, b, true)
            else Captcha(maxOf(a, b), minOf(a, b), false) // keep subtraction non-negative
        }
    }
}
