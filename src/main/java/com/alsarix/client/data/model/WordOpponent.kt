/*
 * Holds an opponent's solved and failed counts and whether they have finished.
 */
package com.alsarix.client.data.model

data class WordOpponent(val solved: Int, val failed: Int, val finished: Boolean)
