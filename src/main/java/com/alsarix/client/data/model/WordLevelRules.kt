package com.alsarix.client.data.model

/** Правила одного уровня. */
data class WordLevelRules(val level: WordLevel, val budget: Int, val fullXp: Int, val words: Int)
